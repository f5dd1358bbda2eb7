/*
 * Builds the configurator's total-price card: a fixed title, a price block and an order button,
 * stacked in a Column. Data flows one way: fields of the TotalPrice argument are copied into a
 * FairPriceViewUiState for FairPriceView. Clicks come back only as two ConfiguratorEvent values,
 * OnTotalPriceFootnoteClick from the price footnotes and OnOrderButtonClick from the button. The
 * caller handles both, so a recomposition with a new TotalPrice is the only way the card changes.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.annotation.StringRes
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.FairThemeColors

/**
 * Stateless: every click goes out through onEvent, and index is only passed on to
 * FairPriceViewModel.
 */
@Composable
fun TotalPriceView(
    totalPrice: TotalPrice,
    @StringRes buttonTextId: Int,
    index: Int,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
    // The background sits on the Column itself, so the spacers and paddings between children share
    // the uni100 color and the card reads as one block.
    Column(
        modifier = Modifier.background(FairThemeColors.colors.uni100),
    ) {
        // The title comes from a string resource and never from totalPrice, so it stays the same
        // whatever price or duration is selected. The testTag lets Compose UI tests find it.
        Text(
            text = stringResource(id = R.string.product_change_configurator_total_price_title),
            modifier = Modifier.padding(
                start = FairTheme.spacing.spacer24,
                top = FairTheme.spacing.spacer16,
                end = FairTheme.spacing.spacer24
            ).testTag("total price title"),
            style = FairTheme.typography.priceViewTotalPriceTitle.copy(color = FairThemeColors.colors.primaryText)
        )
        // The 24 gap sits outside the Crossfade, so it does not fade along with the price.
        SpacerColumn(FairTheme.spacing.spacer24)
        // Only a change of the euro amount cross-fades. Cents, duration, steps and the other
        // duration's price are read from the current totalPrice, so they switch at once, even in
        // the outgoing frame. A null primaryPrice shows no steps.
        Crossfade(targetState = totalPrice.integerPriceText, label = "price cross fade") { integerPrice ->
            FairPriceView(
                Modifier.padding(horizontal = FairTheme.spacing.spacer24),
                FairPriceViewModel(
                    state = FairPriceViewUiState(
                        minPrice = integerPrice,
                        minPriceFraction = totalPrice.centsPriceText,
                        duration = totalPrice.selectedLabel,
                        iterationSteps = totalPrice.primaryPrice?.steps ?: emptyList(),
                        additionalPrice = totalPrice.secondaryPrice,
                    ),
                    showFootNotes = true,
                    textColor = FairThemeColors.colors.primaryText,
                    index = index,
                    textStyles = FairPriceTextStyles.FairPriceTextStylesLarge,
                    onFootnoteClick = { onEvent(ConfiguratorEvent.OnTotalPriceFootnoteClick) },
                )
            )
        }
        // spacerLarge is used both here and as the button's bottom padding, which gives equal
        // space above and below the button.
        SpacerColumn(FairTheme.spacing.spacerLarge)

        // The label is the caller's buttonTextId, but the click always sends OnOrderButtonClick. A
        // different label therefore never changes what the event means. The icon is placed at the
        // END side of the text.
        PrimaryButton(
            textId = buttonTextId,
            testTag = "continue to shopping cart button",
            modifier = Modifier.padding(
                start = FairTheme.spacing.spacer24,
                end = FairTheme.spacing.spacer24,
                bottom = FairTheme.spacing.spacerLarge
            ),
            iconConfig = ButtonIconConfig(alignment = ButtonIconAlignment.END),
            onClick = { onEvent(ConfiguratorEvent.OnOrderButtonClick) }
        )
    }
}
