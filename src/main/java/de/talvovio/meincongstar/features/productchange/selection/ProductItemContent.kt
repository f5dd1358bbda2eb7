/*
 * Draws one product page of the product change pager and links pager state and clicks to selection
 * actions. The page composable stacks headline, sub headline, data volume, a weighted spacer,
 * price and select button, adding the page index to each test tag so pages can be told apart.
 * Separately, settled page changes are observed through a snapshot flow and sent as
 * ProductPageChange actions. Scrolling is skipped for indices beyond the shown pages, and footnote
 * clicks become FootnoteClick actions.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import de.talvovio.meincongstar.core.ui.components.DataVolumeView
import de.talvovio.meincongstar.core.ui.components.SpacerColumn as VerticalSpacer
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.util.html.Html as HtmlText
import de.talvovio.meincongstar.features.productchange.ProductChangeHeadline
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.penny.R

import obfuscated.ButtonIconConfig
import obfuscated.DataVolumeStyles
import obfuscated.DataVolumeTexts
import obfuscated.FairTheme
import obfuscated.FairTheme as FairThemeTokens

/**
 * Displays the content of a product page.
 */
@Composable
fun ProductChangeSelectionViewKt_productItem_lambda(
    product: ProductChangeData.Product,
    index: Int,
    onFootnoteClick: () -> Unit,
    onEvent: (SelectionAction) -> Unit,
) {
    // The spacing tokens are read once and reused for the column padding and for the gaps between
    // sections.
    val spacing = FairTheme.spacing
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = spacing.horizontalPadding,
                top = spacing.topPadding,
                end = spacing.horizontalPadding,
                bottom = spacing.itemSpacing,
            ),
    ) {
        ProductChangeHeadline(product.headline, "product headline $index")
        VerticalSpacer(spacing.itemSpacing)
        val typography = FairTheme.typography
        val colors = FairThemeTokens.colors
        // A null sub headline is shown as empty text rather than leaving the element out; longer
        // text is cut to a single line that ends in an ellipsis.
        HtmlText(
            product.subHeadline ?: "",
            Modifier.testTag("product sub headline $index"),
            typography.body.copy(color = colors.text),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        VerticalSpacer(FairThemeTokens.dimensions.small)
        Row(modifier = Modifier.fillMaxWidth()) {
            val dataVolume = product.dataVolume
            // Without a data volume, the row shows a caption with the unable_to_load_data string
            // instead, tagged with the same page index.
            if (dataVolume != null) {
                DataVolumeView(
                    dataVolume = dataVolume,
                    styles = DataVolumeStyles(
                        typography.display.copy(color = colors.text),
                        typography.title.copy(color = colors.text),
                        typography.label.copy(color = colors.text),
                    ),
                    texts = DataVolumeTexts(
                        "data volume actual amount $index",
                        "data volume actual unit $index",
                        "data volume replacement text $index",
                    ),
                )
            } else {
                Text(
                    text = stringResource(R.string.unable_to_load_data),
                    modifier = Modifier.testTag("unable to load data volume $index"),
                    style = typography.caption.copy(color = colors.text),
                )
            }
        }
        // pushes the price and the button to the bottom of the page
        Spacer(Modifier.weight(1f))
        // The pattern of spacer, divider, spacer gives the price block the same gap above and
        // below the divider line.
        VerticalSpacer(spacing.itemSpacing)
        Divider(color = colors.divider)
        VerticalSpacer(spacing.itemSpacing)
        val price = product.price
        // The price is passed as separate euros and cents values, and a null duration label
        // becomes an empty string. Footnotes are offered only when the product has at least one,
        // and their clicks go to onFootnoteClick.
        FairPriceView(
            viewModel = FairPriceViewModel(
                state = FairPriceViewUiState(
                    minPrice = price.euros,
                    originalPrice = price.oldPrice,
                    minPriceFraction = price.cents,
                    duration = price.durationLabel.orEmpty(),
                ),
                showFootNotes = product.footnotes.isNotEmpty(),
                index = index,
                onFootnoteClick = onFootnoteClick,
            ),
        )
        // The end icon shows that the button goes on to the product; it sends ProductClick.
        val icon = ButtonIconConfig(R.drawable.ic_fair_arrow_right, ButtonIconAlignment.END, testTag = "select product button icon $index")
        // The click handler is remembered with onEvent and product as keys, so recomposition
        // reuses the same ProductClickAction until either input changes.
        PrimaryButton(
            R.string.product_change_product_select,
            "select product button $index",
            size = PrimaryButtonSize.MEDIUM,
            iconConfig = icon,
            onClick = remember(onEvent, product) { ProductClickAction(onEvent, product) },
        )
    }
}

/**
 * Collects page changes in the pager.
 *
 * - a snapshot flow observes the page of the pager state
 * - each emitted page index is forwarded to [onEvent]
 */
suspend fun ProductChangeSelectionViewKt_collectPageChanges(pagerState: PagerState, onEvent: (SelectionAction) -> Unit) {
    // The provider reads settledPage, so this flow emits the current settled page when collection
    // starts and again after a swipe settles, not during the drag. Because snapshotFlow drops
    // repeated equal values, settling back on the same page sends nothing.
    val currentPageIndexFlow = snapshotFlow(rememberCurrentPageProvider(pagerState))

    // The snapshot flow never completes on its own, so this call suspends until the calling
    // coroutine is cancelled.
    currentPageIndexFlow.collect(PageIndexCollector(onEvent))
}

/**
 * Scrolls the pager to the given index if it is one of the shown pages.
 */
suspend fun ProductChangeSelectionViewKt_scrollToCurrentPage(
    currentPageIndex: Int,
    shownPages: List<SelectionUiState.Page>,
    pagerState: PagerState,
) {
    // Only the upper bound is checked: with three shown pages, index 2 animates to the last page,
    // while index 3 or higher is ignored.
    if (currentPageIndex < shownPages.size) {
        pagerState.animateScrollToPage(currentPageIndex)
    }
}

/**
 * Handle a footnote click
 */
fun ProductChangeSelectionViewKt_ProductPageFootnoteAction(
    onEvent: (SelectionAction) -> Unit,
    product: ProductChangeData.Product,
) {
    val footnoteClickAction = SelectionAction.FootnoteClick(product.footnotes, product.headline)
    onEvent(footnoteClickAction)
}
