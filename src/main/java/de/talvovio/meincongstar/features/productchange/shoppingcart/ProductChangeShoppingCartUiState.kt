package de.talvovio.meincongstar.features.productchange.shoppingcart

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import obfuscated.Money

/**
 * terminationRequestedHint is nullable, so a null value is a valid state for this screen.
 */
data class ProductChangeShoppingCartUiState(
    val state: DialogState,
    val scrollPosition: Int,
    val productData: ShoppingCartData,
    val selectedOptions: List<ShoppingCartData>,
    val totalPrice: TotalPrice,
    val legalHint: String,
    val terminationRequestedHint: String?,
) {
    /**
     * price is nullable, so a cart entry may have no price.
     */
    data class ShoppingCartData(
        val title: String,
        val legalUsps: List<String>,
        val price: Money?,
        val name: String,
    )
}
