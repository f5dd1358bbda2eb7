/*
 * Draws the bills card on the dashboard. The public BillsCard takes its state from
 * BillsCardViewModel, or from fixed sample data when the card is shown in Selection mode. It draws
 * nothing for Hidden and otherwise wraps the private BillsCard overload in a SkeletonLayout. That
 * overload stacks a header and a spacer, then either the price content or an error. The
 * componentId value picks the layout ("billsLarge" adds the month diagram), the title
 * ("billsSmall" gets the short one) and the suffix appended to every test tag.
 */
package de.talvovio.meincongstar.features.bills.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardError
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.penny.R
import kotlin.math.roundToInt
import obfuscated.BillMonth
import obfuscated.ClickAction
import obfuscated.DisplayOptions
import obfuscated.FairTheme
import obfuscated.SelectionMode

@Composable
fun BillsCard(displayOptions: DisplayOptions) {
    // The view model is fetched even in Selection mode, because defaultOnClick below needs it for
    // the click handler.
    val viewModel by LocalScreen.current.viewModels<BillsCardViewModel>()
    // Selection mode shows a fixed Visible state instead of live data: a price of 12,00 and six
    // sample months, each value being the bar's share of the diagram height.
    val state = if (displayOptions.displayMode == SelectionMode.Selection) {
        BillsCardUiState.Visible(
            stringResource(R.string.dashboard_component_bills_last_month_fake),
            priceModel = FairPriceViewModel(
                FairPriceViewUiState(
                    minPrice = "12",
                    minPriceFraction = "00"
                ),
                bottomPadding = 0.dp,
                textStyles = FairPriceTextStyles.FairPriceTextStylesSmall
            ),
            billMonths = listOf(
                BillMonth("Nov", 0.5f),
                BillMonth("Dez", 1.0f),
                BillMonth("Jan", 0.33f),
                BillMonth("Feb", 0.73f),
                BillMonth("Mär", 1.0f),
                BillMonth("Apr", 0.82f)
            )
        )
    } else {
        // collectAsState makes this composable recompose whenever the view model's uiState flow
        // emits a new state.
        viewModel.uiState.collectAsState().value
    }
    // Only "billsLarge" gets the large suffix; every other componentId, including an unknown one,
    // is tagged as small.
    val testTagSuffix =
        if (displayOptions.componentId == "billsLarge") "overview large" else "overview small"

    // A caller-supplied ClickAction replaces the whole default, so the header icon, the click
    // label and the handler all come from the caller.
    val onClick = displayOptions.onClick ?: defaultOnClick(viewModel, testTagSuffix)

    // Visible and Error count as visible, while Loading is passed separately as the first flag;
    // any other state gives false for both flags.
    val isVisible =
        state is BillsCardUiState.Visible || state is BillsCardUiState.Error

    // Hidden skips SkeletonLayout too, so the card takes no space at all.
    if (state !is BillsCardUiState.Hidden) {
        SkeletonLayout(
            state is BillsCardUiState.Loading,
            isVisible,
            displayOptions.modifier
        ) { modifier ->
            BillsCard(
                displayOptions = displayOptions,
                state = state,
                testTagSuffix = testTagSuffix,
                modifier = modifier,
                onClick = onClick
            )
        }
    }
}

/**
 * Bundles the arrow icon with viewModel.onCardClick; contentDescriptionRes later becomes the
 * card's click label rather than the image's description.
 */
@Composable
private fun defaultOnClick(viewModel: BillsCardViewModel, testTagSuffix: String): ClickAction =
    ClickAction(
        icon = {
            BillsNavigateToDetailsIcon(testTagSuffix)
        },
        contentDescriptionRes = R.string.bills_arrow_content_description,
        onClick = viewModel::onCardClick
    )

/**
 * The whole card is the click target, through debounceClickable; with a null onClick the click
 * handler and label are both passed as null.
 */
@Composable
private fun BillsCard(
    displayOptions: DisplayOptions,
    state: BillsCardUiState,
    testTagSuffix: String,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null
) {
    val isLargeCard = displayOptions.componentId == "billsLarge"
    // The label is null when there is no ClickAction or it has no description resource.
    val ariaLabel = onClick?.contentDescriptionRes?.let { stringResource(it) }
    val cardModifier = modifier
        .debounceClickable(onClickLabel = ariaLabel, onClick = onClick?.onClick)
        .testTag("bills_card $testTagSuffix")
    BaseCard(
        modifier = cardModifier
    ) {
        Column {
            BillsCardHeader(displayOptions, testTagSuffix, onClick?.icon)
            Spacer(Modifier.height(FairTheme.dimensions.spacingMedium))
            // Loading and any other non-matching state draw only the header and spacer, which the
            // surrounding SkeletonLayout renders as the loading placeholder.
            when (state) {
                is BillsCardUiState.Visible -> {
                    BillsCardContent(
                        state = state,
                        testTagSuffix = testTagSuffix,
                        showAllRecentBills = isLargeCard
                    )
                }

                is BillsCardUiState.Error -> {
                    val title = state.titleResId?.let { stringResource(it) }
                    // The subtitle is only shown on small cards when there is no title
                    val subtitle = if (isLargeCard || title == null) {
                        state.subtitleResId?.let { stringResource(it) }
                    } else {
                        null
                    }
                    cardError(
                        title,
                        subtitle,
                        "bills_card_error_title $testTagSuffix",
                        "bills_card_error_subtitle $testTagSuffix"
                    )
                }

                else -> {}
            }
        }
    }
}

@Composable
private fun BillsCardContent(
    state: BillsCardUiState.Visible,
    testTagSuffix: String,
    showAllRecentBills: Boolean
) {
    // IntrinsicSize.Min fixes the row height to its tallest child, so the fillMaxHeight columns
    // inside can stretch to match it instead of filling unbounded space.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // On a large card the weights 1.2 and 1.7 give this column 1.2/2.9, about 41% of the
        // width; on a small card it is the only weighted child and takes all of it.
        Column(
            modifier = Modifier
                .weight(1.2f, fill = true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween keeps the price, at its fixed priceHeight, at the top and pushes the
            // month text to the bottom of the row height.
            FairPriceView(
                Modifier
                    .testTag("bills_card_price $testTagSuffix")
                    .height(FairTheme.dimensions.priceHeight),
                state.priceModel
            )
            Column {
                if (showAllRecentBills) {
                    Text(
                        stringResource(R.string.bills_card_last_bill_label),
                        Modifier.testTag("bills_card_last_bill_month_label $testTagSuffix"),
                        style = FairTheme.typography.body
                    )
                }
                Text(
                    state.lastBillMonthName,
                    Modifier.testTag("bills_card_last_bill_month_value $testTagSuffix"),
                    style = FairTheme.typography.body
                )
            }
        }
        if (showAllRecentBills) {
            BillDiagramLayout(
                FairTheme.dimensions.spacingMedium,
                Modifier
                    .padding(end = FairTheme.dimensions.iconSize)
                    .fillMaxHeight()
                    .weight(1.7f, fill = true)
            ) {
                // Months are drawn in list order, left to right.
                for (month in state.billMonths) {
                    val value = month.value
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Each bar sits in a fixed spacingMedium by diagramHeight box, split by
                        // weight between the empty spacer on top and the bar below. With a value
                        // of 0.73, for example, the weights are 0.2700001 and 0.73, so the bar
                        // fills about 73% of diagramHeight.
                        Column(
                            Modifier.size(FairTheme.dimensions.spacingMedium, FairTheme.dimensions.diagramHeight)
                        ) {
                            // The empty part above the bar; the small offset keeps its weight above zero
                            Spacer(Modifier.fillMaxHeight().weight(1.0000001f - value))
                            val cornerRadius = FairTheme.dimensions.cornerRadius
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .weight(value)
                                    .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
                                    .background(FairTheme.colors.diagramBar)
                                    .testTag("bill month ${month.label} + ${(month.value * 100.0f).roundToInt() / 100.0f}")
                            )
                        }
                        // The month label sits below the bar, spacingSmall apart, and is limited
                        // to a single line.
                        Spacer(Modifier.height(FairTheme.dimensions.spacingSmall))
                        Text(
                            month.label,
                            Modifier.testTag(
                                "bill month ${month.label} + ${(month.value * 100.0f).roundToInt() / 100.0f} label"
                            ),
                            maxLines = 1,
                            style = FairTheme.typography.caption
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BillsCardHeader(
    displayOptions: DisplayOptions,
    testTagSuffix: String,
    icon: (@Composable () -> Unit)?
) {
    // Only "billsSmall" gets the short title; "billsLarge" and any other id use the full title.
    val title = stringResource(
        id = if (displayOptions.componentId == "billsSmall") {
            R.string.bills_card_title_short
        } else {
            R.string.bills_card_title
        }
    )
    // Without an icon an empty lambda is passed, so the header draws no icon.
    cardTitleWithIcon(title, "bills_card_header $testTagSuffix", icon = icon ?: {})
}

@Composable
private fun BillsNavigateToDetailsIcon(testTagSuffix: String) {
    // The image has no content description of its own; the click action is described through the
    // card's click label instead.
    Image(
        painter = painterResource(id = R.drawable.ic_fair_arrow_right),
        contentDescription = null,
        colorFilter = ColorFilter.tint(FairTheme.colors.iconTint),
        modifier = Modifier
            .testTag("bills_card_header_image $testTagSuffix")
            .size(FairTheme.dimensions.iconSize)
    )
}

/**
 * The bars of the recent months side by side, [spacing] apart and standing on the bottom edge.
 */
@Composable
private fun BillDiagramLayout(
    spacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) = Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.End),
    verticalAlignment = Alignment.Bottom,
) {
    // The month columns are placed directly into this Row, so Arrangement.End pushes them to the
    // right edge when they need less than the full width.
    content()
}
