/*
 * Holds a product, onEvent and index so that invoke can compose DevicePurchaseButton again with
 * exactly these values when the call is replayed.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData

internal class DevicePurchaseButtonUpdate(
    private val product: ProductChangeData.Product,
    private val onEvent: (SelectionAction) -> Unit,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        // Recomposes DevicePurchaseButton with its captured arguments.
        DevicePurchaseButton(
            product,
            onEvent,
            index,
        )
    }
}
