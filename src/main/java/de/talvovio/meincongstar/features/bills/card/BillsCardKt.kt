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
import de.talvovio.meincongstar.core.ui.LocalBaseScreen
import de.talvovio.meincongstar.core.ui.components.clickable
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceAmount
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.CardErrorContent
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.CardHeader
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.penny.R
import kotlin.math.roundToInt
import obfuscated.BillMonth
import obfuscated.ClickAction
import obfuscated.DisplayMode
import obfuscated.DisplayOptions
import obfuscated.FairPriceVariant
import obfuscated.FairTheme
import obfuscated.FairThemeColors

@Composable
fun BillsCard(displayOptions: DisplayOptions) {
    val viewModel by LocalBaseScreen.current.viewModels<BillsCardViewModel>()
    // Fake mode shows fixed sample data and never reads the view model state. The view model is
    // still obtained because the default click action needs it.
    val state = if (displayOptions.mode == DisplayMode.Fake) {
        BillsCardUiState.Visible(
            stringResource(R.string.dashboard_component_bills_last_month_fake),
            priceModel = FairPriceViewUiState(
                FairPriceAmount(
                    integralAmount = "12",
                    fractionAmount = "00"
                ),
                variant = FairPriceVariant.Default,
                textStyles = FairPriceTextStyles.SmallTextStyles
            ),
            monthsData = listOf(
                BillMonth("Nov", 0.5f),
                BillMonth("Dez", 1.0f),
                BillMonth("Jan", 0.33f),
                BillMonth("Feb", 0.73f),
                BillMonth("Mär", 1.0f),
                BillMonth("Apr", 0.82f)
            )
        )
    } else {
        viewModel.uiState.collectAsState().value
    }
    // Any id other than "billsLarge" gets the small suffix. The header title below switches only
    // on "billsSmall", so an unknown id gets small tags with the full title.
    val testTagSuffix =
        if (displayOptions.id == "billsLarge") "overview large" else "overview small"

    // A caller-supplied action replaces the default entirely, including its icon and label.
    val onClick = displayOptions.onClick ?: defaultOnClick(viewModel, testTagSuffix)

    // Loading is not counted as visible, so SkeletonLayout shows the skeleton only while loading.
    val isVisible =
        state is BillsCardUiState.Visible || state is BillsCardUiState.Error

    // Hidden renders nothing, not even a skeleton placeholder.
    if (state !is BillsCardUiState.Hidden) {
        SkeletonLayout(
            state is BillsCardUiState.Loading,
            isVisible,
            displayOptions.skeletonStyle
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

@Composable
private fun defaultOnClick(viewModel: BillsCardViewModel, testTagSuffix: String): ClickAction =
    ClickAction(
        icon = {
            BillsNavigateToDetailsIcon(testTagSuffix)
        },
        ariaLabel = R.string.bills_arrow_content_description,
        onClick = viewModel::onCardClick
    )

@Composable
private fun BillsCard(
    displayOptions: DisplayOptions,
    state: BillsCardUiState,
    testTagSuffix: String,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null
) {
    val isLargeCard = displayOptions.id == "billsLarge"
    // Without a click action the card has no label or handler, and the header gets no icon.
    val ariaLabel = onClick?.ariaLabelText()
    val cardModifier = modifier
        .clickable(ariaLabel = ariaLabel, onClick = onClick?.onClick)
        .testTag("bills_card $testTagSuffix")
    BaseCard(
        modifier = cardModifier
    ) {
        Column {
            BillsCardHeader(displayOptions, testTagSuffix, onClick?.icon)
            Spacer(Modifier.height(FairTheme.dimens.spacingMedium))
            when (state) {
                is BillsCardUiState.Visible -> {
                    BillsCardContent(
                        state = state,
                        testTagSuffix = testTagSuffix,
                        showAllRecentBills = isLargeCard
                    )
                }

                is BillsCardUiState.Error -> {
                    val title = state.titleRes?.let { stringResource(it) }
                    // The subtitle is only shown on small cards when there is no title
                    val subtitle = if (isLargeCard || title == null) {
                        state.subtitleRes?.let { stringResource(it) }
                    } else {
                        null
                    }
                    // Title and subtitle may both be null here.
                    CardErrorContent(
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
    // IntrinsicSize.Min bounds the row by its content, so the left column's fillMaxHeight matches
    // the diagram. SpaceBetween then puts the price at the top and the month text at the bottom.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1.2f, fill = true)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            FairPriceView(
                Modifier
                    .testTag("bills_card_price $testTagSuffix")
                    .height(FairTheme.dimens.priceHeight),
                state.priceModel
            )
            Column {
                // The label is only shown on large cards; small cards show just the month value.
                if (showAllRecentBills) {
                    Text(
                        stringResource(R.string.bills_card_last_bill_label),
                        Modifier.testTag("bills_card_last_bill_month_label $testTagSuffix"),
                        style = FairTheme.typography.body
                    )
                }
                Text(
                    state.lastBillMonth,
                    Modifier.testTag("bills_card_last_bill_month_value $testTagSuffix"),
                    style = FairTheme.typography.body
                )
            }
        }
        if (showAllRecentBills) {
            BillDiagramLayout(
                FairTheme.dimens.spacingMedium,
                Modifier
                    .padding(end = FairTheme.dimens.iconSize)
                    .fillMaxHeight()
                    .weight(1.7f, fill = true)
            ) {
                for (month in state.monthsData) {
                    val value = month.value
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Each bar slot has a fixed width and height, and the two weights below
                        // split that height.
                        Column(
                            Modifier.size(FairTheme.dimens.spacingMedium, FairTheme.dimens.diagramHeight)
                        ) {
                            // The empty part above the bar; the small offset keeps its weight above zero
                            Spacer(Modifier.fillMaxHeight().weight(1.0000001f - value))
                            val cornerRadius = FairTheme.dimens.cornerRadius
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .weight(value)
                                    .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
                                    .background(FairThemeColors.colors.diagramBar)
                                    .testTag("bill month ${month.label} + ${(month.value * 100.0f).roundToInt() / 100.0f}")
                            )
                        }
                        Spacer(Modifier.height(FairTheme.dimens.spacingSmall))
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
    val title = stringResource(
        id = if (displayOptions.id == "billsSmall") {
            R.string.bills_card_title_short
        } else {
            R.string.bills_card_title
        }
    )
    // An empty slot is passed when there is no icon, so the header always gets a non-null
    // composable.
    CardHeader(title, "bills_card_header $testTagSuffix", icon = icon ?: {})
}

@Composable
private fun BillsNavigateToDetailsIcon(testTagSuffix: String) {
    Image(
        painter = painterResource(id = R.drawable.ic_fair_arrow_right),
        contentDescription = null,
        colorFilter = ColorFilter.tint(FairThemeColors.colors.iconTint),
        modifier = Modifier
            .testTag("bills_card_header_image $testTagSuffix")
            .size(FairTheme.dimens.iconSize)
    )
}
