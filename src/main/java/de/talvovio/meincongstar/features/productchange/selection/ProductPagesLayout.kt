package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Content of a single pager page.
 *
 * As soon as a min page height is known, the first composition only marks the pages as measured;
 * afterwards the product and, if requested, the page hint are shown.
 */
@Composable
fun ProductChangeSelectionViewKt_PageLayout(
    page: Int,
    pageMinHeight: Dp?,
    pages: List<SelectionUiState.Page>,
    onEvent: (SelectionAction) -> Unit,
    pagesMeasured: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Setting the flag draws nothing this pass; the state write recomposes the page, which
        // then takes the else branch. While no min height is known, content is drawn directly.
        if (pageMinHeight != null && !pagesMeasured.value) {
            pagesMeasured.value = true
        } else {
            // page must be a valid index into pages.
            val product = pages[page].product
            if (product != null) {
                Product(product, onEvent, page, pageMinHeight) {
                    ProductChangeSelectionViewKt_ProductPageFootnoteAction(onEvent, product)
                }
            }
            // The hint is independent of the product and can show on a page without one.
            if (pages[page].isHighlightedTile) {
                AllProductsTeaser(onEvent, pages[page].type, pageMinHeight)
            }
        }
    }
}
