/*
 * Supplies the pager's page count as the size of the captured page list.
 */
package de.talvovio.meincongstar.features.productchange.selection

internal class PagerPageCount(
    private val pages: List<SelectionUiState.Page>
) : () -> Int {
    override fun invoke(): Int {
        return pages.size
    }
}
