/*
 * Immutable state for the cart step: a dialog state, a step counter, cart entries with their total
 * price, a legal start date text and an optional termination hint.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import obfuscated.Price as Money

internal data class ShoppingCartUiState(
    val dialogState: DialogState,
    val step: Int,
    val legalTariffPromotions: ShoppingCartData,
    val data: List<ShoppingCartData>,
    val totalPrice: TotalPrice,
    val legalStartDateText: String,
    val terminationRequestedHint: String?,
) {
    /**
     * One entry type serves both each list item and the separate legalTariffPromotions field.
     */
    data class ShoppingCartData(
        val description: String,
        val legalPromotions: List<String>,
        val featuredPrice: Money?,
        val selectableOptionName: String,
    )
}
