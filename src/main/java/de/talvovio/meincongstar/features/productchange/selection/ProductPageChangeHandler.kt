/*
 * Wraps each received page index in a SelectionAction.ProductPageChange and forwards it to the
 * captured onEvent callback.
 */
package de.talvovio.meincongstar.features.productchange.selection

internal class ProductPageChangeHandler(
    private val onEvent: (SelectionAction) -> Unit
) : (Int) -> Unit {
    override fun invoke(pageIndex: Int) {
        onEvent(SelectionAction.ProductPageChange(pageIndex))
    }
}
