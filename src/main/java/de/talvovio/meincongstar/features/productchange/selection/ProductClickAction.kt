/*
 * Click callback that sends a ProductClick action carrying its product to onEvent, once for each
 * time it is invoked.
 */
package de.talvovio.meincongstar.features.productchange.selection

import de.talvovio.meincongstar.features.productchange.data.ProductChangeData

internal class ProductClickAction(
    private val onEvent: (SelectionAction) -> Unit,
    private val product: ProductChangeData.Product,
) : Function0<Unit> {
    override fun invoke() {
        onEvent(SelectionAction.ProductClick(product))
    }
}
