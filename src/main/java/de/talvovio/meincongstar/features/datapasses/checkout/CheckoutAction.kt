/*
 * Defines the closed set of user actions the checkout flow can emit, mostly parameterless clicks
 * modelled as singleton objects.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.core.network.StandardErrorResponse

sealed class CheckoutAction {
    data object OnOrderButtonClick : CheckoutAction()
    data object OnCancelTopUpClick : CheckoutAction()
    data object OnInfoMessagePositiveButtonClick : CheckoutAction()
    data object OnTopUpClick : CheckoutAction()

    /**
     * This is the only action carrying data, and its error response may be null.
     */
    data class CancelBookingClick(val error: StandardErrorResponse?) : CheckoutAction()

    data object RetryBookingClick : CheckoutAction()
}
