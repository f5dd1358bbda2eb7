/*
 * Draws the compact form of the same card: the header, then either the values with an optional
 * subtitle or the error title alone. There is no progress bar, hint or remaining-time row. Gaps
 * come from the column's even spacing rather than from padding on each child. Test tags use the
 * "overview small" suffix.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics

import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardError

import obfuscated.ClickAction
import obfuscated.FairTheme
import obfuscated.SmsTelephonyCardData

@Composable
fun SmsTelephonyCardSmall(
    data: SmsTelephonyCardData?,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null,
) {
    // As with the large card, null data draws nothing.
    if (data == null) return
    val type = data.type
    val testTagPrefix = type.name.lowercase()
    val testTagSuffix = "overview small"
    // Without wrapContentHeight, this card keeps to the height constraints it is given.
    BaseCard(
        modifier = modifier
            .debounceClickable(
                onClickLabel = onClick?.contentDescriptionRes?.let { stringResource(it) },
                onClick = onClick?.onClick,
            )
            .testTag("$testTagPrefix card main layout $testTagSuffix")
            // Merges the card's content into a single accessibility node.
            .then(Modifier.semantics(mergeDescendants = true) {}),
    ) {
        // spacedBy puts itemSpacing between every child that is shown, including between the
        // values and the subtitle, which are stacked here instead of sharing a row.
        Column(
            verticalArrangement = Arrangement.spacedBy(
                FairTheme.spacing.itemSpacing,
            ),
        ) {
            SmsTelephonyCardHeader(
                title = data.title,
                type = type,
                testTagSuffix = testTagSuffix,
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
            )
            // Content wins over error here as well.
            if (data.content != null) {
                SmsTelephonyCardValues(
                    basePackage = data.content.volumeLeftFormatted,
                    unit = data.content.titleFragment ?: "",
                    type = type,
                    testTagSuffix = testTagSuffix,
                    isUnlimited = data.isUnlimited,
                )
                if (data.subtitle.isNotEmpty()) {
                    SmsTelephonyCardSubtitle(card = data, testTagSuffix = testTagSuffix)
                }
            } else if (data.error != null) {
                // The subtitle is passed as null, so only the error title shows, even though a
                // description tag is still supplied.
                cardError(
                    title = data.error.title,
                    subTitle = null,
                    testTagTitle = "$testTagPrefix error_title $testTagSuffix",
                    testTagSubTitle = "$testTagPrefix error_description $testTagSuffix",
                )
            }
        }
    }
}
