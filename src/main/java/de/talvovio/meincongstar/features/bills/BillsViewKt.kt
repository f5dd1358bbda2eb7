/*
 * Renders the bills screen from a BillsUiState. BillsView collects the view model's state and
 * passes each value, with handleAction, to BillsViewContent. BillsViewContent draws a scrollable
 * column of headline groups inside ProgressLayout, and each group holds BillingMonthView2 rows.
 * The rows align their month column and link buttons with MeasureWidthOfText, which measures
 * reference strings and passes their widths to the row layout as Dp. Clicks on a link go back up
 * only as BillsAction.Download events through onEvent, and the composables keep no state apart
 * from the scroll position.
 */
@file:JvmName("BillsViewKt")

package de.talvovio.meincongstar.features.bills

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.IconTextView
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.penny.R
import obfuscated.DateFormatter

@Composable
fun BillsView(viewModel: BillsViewModel) {
    // collectAsState recomposes BillsViewContent on every new uiState value. handleAction is
    // passed as a bound function reference, so the children only see the callback and never the
    // view model.
    BillsViewContent(viewModel.uiState.collectAsState().value, viewModel::handleAction)
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun BillsViewContent(
    uiState: BillsUiState,
    onEvent: (BillsAction) -> Unit
) {
    // This one margin is both the column's bottom padding and the gap that spacedBy puts between
    // every pair of children, headlines and rows alike.
    val verticalPadding = dimensionResource(R.dimen.default_vertical_margin)
    MainTheme {
        Box(modifier = Modifier.testTag("bills_view_root")) {
            ProgressLayout(uiState.dialogState, onEvent = onEvent) {
                val horizontalPadding = dimensionResource(R.dimen.default_horizontal_margin)
                // rememberScrollState keeps the scroll offset across recompositions for as long as
                // this content stays in the tree.
                val scrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .verticalScroll(scrollState)
                        .padding(start = horizontalPadding, end = horizontalPadding, bottom = verticalPadding)
                        .fillMaxSize()
                        .testTag("bills_view_items"),
                    verticalArrangement = Arrangement.spacedBy(verticalPadding)
                ) {
                    // uiState.items is iterated as pairs of headline and item list, so groups
                    // appear in the collection's iteration order, each with its headline above its
                    // rows.
                    for ((headline, items) in uiState.items) {
                        val headlineStyle = MaterialTheme.typography.h6.copy(color = colorResource(R.color.headline_fg))
                        val headlineBackground = colorResource(R.color.headline_bg_1)
                        RoundedCornerHeadline(
                            Modifier.testTag("bills_view_headline $headline"),
                            headline,
                            headlineStyle,
                            headlineBackground
                        )
                        // isLastItem is true only for the final entry of each group, so no divider
                        // is drawn right before the next headline or at the end. The index goes
                        // into the test tags so that rows sharing a month stay distinct.
                        items.forEachIndexed { index, item ->
                            BillingMonthView2(
                                item,
                                isLastItem = index == items.lastIndex,
                                onEvent,
                                index
                            )
                        }
                    }
                }
                // The empty-state info is placed after the column within the same ProgressLayout
                // content, not instead of it. Whether both show at once depends only on how the
                // state sets emptyDataVisible and items.
                if (uiState.emptyDataVisible) {
                    EmptyBillListInfoView()
                }
            }
        }
    }
}

@Composable
fun EmptyBillListInfoView() {
    // showIcon = false makes this a text-only message, and textTag gives tests a fixed handle on
    // it.
    IconTextView(
        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.default_horizontal_margin)),
        text = stringResource(id = R.string.bill_list_empty),
        textTag = "bills_view_empty_list_info_text",
        showIcon = false
    )
}

/** Measures [text] in [textStyle] and hands the resulting width to [content]. */
@Composable
fun MeasureWidthOfText(
    text: String,
    textStyle: TextStyle,
    content: @Composable (Dp) -> Unit
) {
    // Two subcompositions run in one measure pass. The text is measured first with unbounded
    // Constraints(), so its width is never clipped by the parent. That width is then given to
    // content, which is measured with the real incoming constraints. Only content is placed, so
    // the measured text never appears on screen. For example, 180 px of text at density 2 reaches
    // content as 90.dp.
    SubcomposeLayout { constraints ->
        val textWidth = subcompose("longestMonthWidth") {
            Text(text, style = textStyle)
        }[0].measure(Constraints()).width.toDp()

        // Only the first placeable of each subcomposition is used, so content should emit a single
        // root. Any further roots would be composed but neither measured nor placed.
        val contentPlaceable = subcompose("contentPlaceable") {
            content(textWidth)
        }[0].measure(constraints)

        // The layout takes exactly the content's size, so this wrapper adds no space of its own.
        layout(contentPlaceable.width, contentPlaceable.height) {
            contentPlaceable.place(0, 0)
        }
    }
}

@Composable
fun BillingMonthView2(
    it: BillingMonthItem,
    isLastItem: Boolean,
    onEvent: (BillsAction) -> Unit,
    index: Int
) {
    val verticalSpacing = dimensionResource(R.dimen.default_vertical_margin)
    val horizontalPadding = dimensionResource(R.dimen.default_horizontal_margin)
    val textStyle = MaterialTheme.typography.subtitle2
    Column {
        // Measuring the longest_month string gives every row the same month column width, so the
        // amounts line up across rows whatever the actual month name is.
        MeasureWidthOfText(stringResource(R.string.longest_month), textStyle) { monthWidth ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .testTag("bills_view_row_item ${it.month.format(DateFormatter.monthTagFormatter)} $index"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The width is the reference width plus one horizontal margin. For example, a
                    // 90.dp reference and a 16.dp margin give a 106.dp month column.
                    Text(
                        it.month.format(DateFormatter.monthFormatter),
                        modifier = Modifier.width(monthWidth + horizontalPadding)
                            .testTag("bills_view_row_item_month ${it.month} $index"),
                        color = MaterialTheme.colors.onSurface,
                        style = textStyle
                    )
                    // The amount comes only from the monthly invoice link, so without that link
                    // the left side shows just the month.
                    val amount = it.monthlyInvoiceUrl?.amount
                    if (amount != null) {
                        Text(
                            stringResource(R.string.bills_amount, amount),
                            modifier = Modifier.testTag("bills_view_row_item_amount ${it.month} $index"),
                            color = MaterialTheme.colors.onSurface,
                            style = textStyle
                        )
                    }
                }
                // The monthly invoice label is measured even when that button is absent, so its
                // width can be reserved by the end padding below.
                MeasureWidthOfText(stringResource(R.string.bills_download_button_monthly_invoice), textStyle) { downloadButtonWidth ->
                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Without a monthly invoice the EVN button also covers the space of the missing invoice button
                        val evnEndPadding = if (it.monthlyInvoiceUrl != null) {
                            horizontalPadding
                        } else {
                            // For example, a 70.dp label and a 16.dp margin give 86.dp of end
                            // padding. This puts the itemized link at the same x position as in
                            // rows that also show the invoice button.
                            downloadButtonWidth + horizontalPadding
                        }
                        if (it.itemizedUrl != null) {
                            // Both links emit the same Download action with the row's month, told
                            // apart only by the URL they carry.
                            Text(
                                stringResource(R.string.bills_download_button_evn),
                                modifier = Modifier.padding(start = horizontalPadding, end = evnEndPadding)
                                    .testTag("bills_view_row_item_evn_btn ${it.month} $index")
                                    .clickable { onEvent(BillsAction.Download(it.itemizedUrl, it.month)) },
                                color = MaterialTheme.colors.primary,
                                style = textStyle
                            )
                        }
                        if (it.monthlyInvoiceUrl != null) {
                            Text(
                                stringResource(R.string.bills_download_button_monthly_invoice),
                                modifier = Modifier.testTag("bills_view_row_item_download_btn ${it.month} $index")
                                    .clickable { onEvent(BillsAction.Download(it.monthlyInvoiceUrl, it.month)) },
                                color = MaterialTheme.colors.primary,
                                style = textStyle
                            )
                        }
                    }
                }
            }
        }
        // The divider's top padding separates it from its row, and the space below it comes from
        // the parent column's spacedBy.
        if (!isLastItem) {
            Divider(modifier = Modifier.padding(top = verticalSpacing))
        }
    }
}
