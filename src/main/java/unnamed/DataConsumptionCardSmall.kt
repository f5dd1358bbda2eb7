/*
 * Draws a compact card for data consumption: a title row, then either the remaining volume with
 * its unit and a progress bar, or an error text. The data may be null, and the config picks
 * colours, text styles, spinning and whether values are shown at all; testTagSuffix keeps each tag
 * unique per card.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import de.talvovio.meincongstar.features.consumption.component.ConsumptionBar
import de.talvovio.penny.R
import obfuscated.ClickAction
import obfuscated.DataConsumptionCardData
import obfuscated.DataConsumptionPassConfig
import obfuscated.FairTheme

/**
 * The one-column data card: title, the volume left and its bar; no meta info and no book button.
 */
@Composable
fun DataConsumptionCardSmall(
    data: DataConsumptionCardData?,
    config: DataConsumptionPassConfig,
    testTagSuffix: String,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null,
) {
    BaseCard(modifier = modifier.testTag("data pass card $testTagSuffix")) {
        Column {
            // Without data the title falls back to the generic data title string; without a click
            // action the icon slot stays empty.
            cardTitleWithIcon(
                text = data?.title ?: stringResource(R.string.data_consumption_title_data),
                textTestTag = "data pass title $testTagSuffix",
                isActive = config.isActive,
                icon = onClick?.icon ?: {}
            )
            // While the speed is stepped down the volume is hidden even when data is present, and
            // the error text shows instead.
            if (data != null && !config.isSpeedStepDown) {
                Row(modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium), verticalAlignment = Alignment.Bottom) {
                    Text(text = data.remainingVolume, style = config.valueTextStyle, modifier = Modifier.testTag("data pass remaining volume value $testTagSuffix"))
                    Text(text = data.unit, style = config.descriptionTextStyle, modifier = Modifier.padding(start = FairTheme.dimensions.spacingSmall))
                }
                // The error colour is used once the low-data warning is set, primary otherwise;
                // for an unlimited pass the bar spins.
                ConsumptionBar(
                    color = if (config.lowDataWarning) FairTheme.colors.error else FairTheme.colors.primary,
                    progress = data.consumptionPercent,
                    spinning = config.isUnlimited,
                )
            } else {
                // Without an error nothing is shown below the title; an error without a title
                // shows an empty text.
                config.error?.let { Text(text = it.title.orEmpty(), style = FairTheme.typography.bodySmall) }
            }
        }
    }
}
