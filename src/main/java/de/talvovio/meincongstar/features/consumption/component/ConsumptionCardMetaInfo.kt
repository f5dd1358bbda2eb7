package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import obfuscated.ConsumptionCardMetaInfoData
import obfuscated.FairTheme

/**
 * The small print under a consumption card's values: the time left, the last active day, the
 * amount used, the expected use and when the data was last updated; only what is set.
 */
@Composable
fun ConsumptionCardMetaInfo(metaInfo: ConsumptionCardMetaInfoData, isActive: Boolean, testTagSuffix: String) {
    val style = FairTheme.typography.caption.copy(
        color = if (isActive) FairTheme.colors.textSecondary else FairTheme.colors.inactiveText
    )
    Column(modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium)) {
        listOfNotNull(
            metaInfo.remainingTimeValue?.let { "remaining time" to it },
            metaInfo.lastActiveDayDisplayValue?.let { "last active day" to it },
            metaInfo.usedAmount?.let { used -> "used amount" to (metaInfo.usedAmountLabelId?.let { stringResource(it, used) } ?: used) },
            metaInfo.estimatedConsumption?.let { "estimated consumption" to it },
            metaInfo.lastUpdated?.let { "last updated" to it },
        ).forEach { (tag, text) ->
            Text(text = text, style = style, modifier = Modifier.testTag("$tag $testTagSuffix"))
        }
    }
}
