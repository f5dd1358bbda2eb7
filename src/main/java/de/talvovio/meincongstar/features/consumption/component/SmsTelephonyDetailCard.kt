/*
 * Renders the detail card for an SMS or telephony allowance from one SmsTelephonyCardData: a title
 * row, a row with the remaining volume beside a subtitle, an optional hint box, the meta-info
 * footer and, if allowed, a connection-data button. The whole card merges into one accessibility
 * node, so screen readers announce it as a single item. The card's only user action is the button,
 * which is passed out through onEvent as OnNavigateToConnectionDataClick. If no onEvent is given,
 * a tap does nothing.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.penny.R

import obfuscated.ConsumptionCardMetaInfoData
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.SmsTelephonyCardData

@Composable
fun SmsTelephonyDetailCard(
    modifier: Modifier = Modifier,
    data: SmsTelephonyCardData,
    onEvent: ((SmsTelephonyCardEvent) -> Unit)? = null
) {
    // The test tags on the card and its parts are string constants that UI tests look up. Renaming
    // one breaks those lookups.
    BaseCard(
        modifier = modifier
            .testTag("sms telephony detail card")
            .wrapContentHeight()
            // Merges the card's content into a single accessibility node
            .semantics(mergeDescendants = true) { }
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.testTag("sms telephony detail card header text"),
                    text = data.title,
                    style = FairTheme.typography.subtitle.copy(color = FairTheme.colors.textPrimary)
                )
            }
            // SpaceBetween puts the values at the start and the subtitle at the end. Bottom
            // alignment lines up their baselines' edges even when the two differ in height.
            Row(
                modifier = Modifier
                    .padding(top = FairTheme.spacing.xxs)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The values are still drawn when content is null. In that case they receive empty
                // strings for the volume and its title fragment instead of being skipped.
                SmsTelephonyCardValues(
                    data.content?.volumeLeftFormatted ?: "",
                    data.content?.titleFragment ?: "",
                    data.type,
                    "details",
                    data.isUnlimited
                )
                // The subtitle is limited to two lines with an ellipsis. Unbounded
                // wrapContentHeight lets it measure its full height even if the row's constraints
                // are tighter.
                Text(
                    modifier = Modifier
                        .wrapContentHeight(unbounded = true)
                        .testTag("sms telephony detail card subtitle")
                        .padding(top = FairTheme.spacing.xxs),
                    text = data.subtitle,
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The hint box appears only when a hint is present. Otherwise nothing is drawn between
            // the values row and the footer.
            if (data.hint != null) {
                InfoBox(
                    modifier = Modifier.padding(top = FairTheme.spacing.xs),
                    testTags = InfoBoxTestTags(
                        testTagImage = "sms telephony card hint image",
                        testTagDescription = "sms telephony card hint text"
                    ),
                    description = data.hint,
                    imageResourceId = R.drawable.fair_error_hint_outline
                )
            }
            // The amount used and its label are null whenever content is null.
            ConsumptionCardMetaInfo(
                ConsumptionCardMetaInfoData(
                    remainingTimeValue = data.remainingTime,
                    lastActiveDayDisplayValue = data.validUntil?.let { stringResource(R.string.data_consumption_valid_until, it) },
                    usedAmount = data.content?.footerUsedValue,
                    usedAmountLabelId = data.content?.footerUsedType,
                    estimatedConsumption = data.estimated,
                    lastUpdated = data.lastUpdate
                ),
                true,
                "details"
            )
            // Comparing with true treats a null flag the same as false, so the button stays hidden
            // when the permission is unknown.
            if (data.isConnectionDataVisibilityAllowed == true) {
                // The safe call means a click with no onEvent supplied is silently dropped.
                SecondaryButton(
                    modifier = Modifier
                        .padding(top = FairTheme.spacing.xxs)
                        .height(FairTheme.dimensions.buttonHeight)
                        .testTag("sms telephony detail card connection data"),
                    text = stringResource(id = R.string.consumption_prepaid_show_usage_aggregation),
                    onClick = { onEvent?.invoke(SmsTelephonyCardEvent.OnNavigateToConnectionDataClick) }
                )
            }
        }

    }
}
