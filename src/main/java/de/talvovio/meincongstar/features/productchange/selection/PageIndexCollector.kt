/*
 * Turns each page index emitted by a flow into a ProductPageChange action passed to the onEvent
 * callback.
 */
package de.talvovio.meincongstar.features.productchange.selection

import kotlinx.coroutines.flow.FlowCollector

class PageIndexCollector(
    val onEvent: (SelectionAction) -> Unit
): FlowCollector<Int> {

    override suspend fun emit(
        value: Int,
    ) {
        val pageChangeAction = SelectionAction.ProductPageChange(value)
        onEvent(pageChangeAction)
    }
}
