/*
 * Closed set of user actions the shopping cart can emit. OnScroll carries a scroll position, and
 * every other case is a stateless singleton, so a when expression over ShoppingCartAction must
 * cover each listed case to be exhaustive.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

sealed class ShoppingCartAction {
    data class OnScroll(val position: Int) : ShoppingCartAction()
    data object OnDismiss : ShoppingCartAction()
    data object OnCancelClick : ShoppingCartAction()
    data object OnLinkClick : ShoppingCartAction()
    data object OnOrderButtonClick : ShoppingCartAction()
    data object OnOrderRetryClick : ShoppingCartAction()
    data object OnVviRetryClick : ShoppingCartAction()
    data object OnTermsAndPolicyClick : ShoppingCartAction()
    data object OnOpenWithdrawalClick : ShoppingCartAction()
    data object OnPrivacyClick : ShoppingCartAction()
    data object FinishProductChangeFlow : ShoppingCartAction()
}
