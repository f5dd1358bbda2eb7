/*
 * Callback for the teaser button that sends ShowAllProducts with the captured type to onEvent on
 * each call.
 */
package de.talvovio.meincongstar.features.productchange.selection

import de.talvovio.meincongstar.core.domain.ProductType

internal class ShowAllTariffsClick(
    private val onEvent: (SelectionAction) -> Unit,
    private val type: ProductType,
) : Function0<Unit> {
    override fun invoke() {
        onEvent(SelectionAction.ShowAllProducts(type))
    }
}
