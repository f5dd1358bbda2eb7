/*
 * A click callback with no arguments that sends a TabChange action carrying the tab index fixed at
 * construction.
 */
package de.talvovio.meincongstar.features.productchange.selection

internal class TabSelectClick(
    private val onEvent: (SelectionAction) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onEvent(SelectionAction.TabChange(index))
    }
}
