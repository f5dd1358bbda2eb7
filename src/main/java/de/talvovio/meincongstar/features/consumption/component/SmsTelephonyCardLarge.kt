/*
 * Draws the large consumption card for one SmsTelephonyCardData, and draws nothing when the data
 * is null. The header always comes first. After it comes either the value row with an optional
 * subtitle or, only when content is null, an error block. A progress bar, a hint box and a
 * remaining-time row then follow on their own, each only when its field is set. Most test tags
 * combine the lowercased type name with the "overview large" suffix, so tests can tell this card
 * from the small one; the same onClick drives both the card and the header.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString

import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardError
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardRowWithLabelId
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.penny.R

import obfuscated.ClickAction
import obfuscated.InfoBoxTestTags
import obfuscated.FairTheme
import obfuscated.SmsTelephonyCardData

@Composable
fun SmsTelephonyCardLarge(
    data: SmsTelephonyCardData?,
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null,
) {
    // A null card data leaves no trace in the layout, not even an empty card frame.
    if (data == null) return
    val type = data.type
    // For example, a type whose name is SMS gives the prefix "sms" and the main tag "sms card main
    // layout overview large".
    val testTagPrefix = type.name.lowercase()
    val testTagSuffix = "overview large"
    // The click label is resolved from a string resource only when onClick has one, and null is
    // passed otherwise. wrapContentHeight(unbounded = true) lets the card measure taller than the
    // incoming maximum height, so the optional rows below are not cut off.
    BaseCard(
        modifier = modifier
            .debounceClickable(
                onClickLabel = onClick?.contentDescriptionRes?.let { stringResource(it) },
                onClick = onClick?.onClick,
            )
            .testTag("$testTagPrefix card main layout $testTagSuffix")
            .wrapContentHeight(unbounded = true)
            // Merges the card's content into a single accessibility node.
            .then(Modifier.semantics(mergeDescendants = true) {}),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
        ) {
            SmsTelephonyCardHeader(
                title = data.title,
                type = type,
                testTagSuffix = testTagSuffix,
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
            )

            // Content wins over error: when both are set, only the values are shown and the error
            // is ignored.
            if (data.content != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = FairTheme.spacing.itemSpacing),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    SmsTelephonyCardValues(
                        basePackage = data.content.volumeLeftFormatted,
                        unit = data.content.titleFragment ?: "",
                        type = type,
                        testTagSuffix = testTagSuffix,
                        isUnlimited = data.isUnlimited,
                    )
                    // SpaceBetween pushes the subtitle to the far end of the row, and bottom
                    // alignment lines it up with the bottom edge of the values; an empty subtitle
                    // leaves the values alone in the row.
                    if (data.subtitle.isNotEmpty()) {
                        SmsTelephonyCardSubtitle(card = data, testTagSuffix = testTagSuffix)
                    }
                }
            } else if (data.error != null) {
                cardError(
                    title = data.error.title,
                    subTitle = data.error.subtitle,
                    testTagTitle = "$testTagPrefix error_title $testTagSuffix",
                    testTagSubTitle = "$testTagPrefix error_description $testTagSuffix",
                    modifier = Modifier.padding(top = FairTheme.spacing.itemSpacing),
                )
            }

            // This check also proves content is non-null, which is why content can be read
            // directly inside. The bar appears whether or not the error branch ran.
            if (data.content?.normalisedLeft != null) {
                val isFlatCard = data.content.useAllowanceBarChart
                // With useAllowanceBarChart true and the prefix "sms", the tag is "sms flat card
                // progress indicator"; unlike the other tags, it has no size suffix.
                val progressTag =
                    testTagPrefix + if (isFlatCard) " flat card progress indicator" else " card progress indicator"
                ConsumptionBar(
                    progress = data.content.normalisedLeft,
                    color = FairTheme.colors.primary,
                    modifier = Modifier.testTag(progressTag),
                )
            }

            // The hint does not depend on content or error, and it uses the larger section spacing
            // above it.
            if (data.hint != null) {
                InfoBox(
                    description = data.hint,
                    testTags = InfoBoxTestTags(
                        testTagImage = "$testTagPrefix card hint image $testTagSuffix",
                        testTagDescription = "$testTagPrefix card hint text $testTagSuffix",
                    ),
                    modifier = Modifier.padding(top = FairTheme.spacing.sectionSpacing),
                    imageResourceId = R.drawable.fair_error_hint_outline,
                )
            }

            // The remaining time is wrapped as plain, unstyled annotated text.
            if (data.remainingTime != null) {
                cardRowWithLabelId(
                    labelId = R.string.remaining_time,
                    value = AnnotatedString(data.remainingTime),
                    testTag = "$testTagPrefix consumption card remaining time $testTagSuffix",
                    modifier = Modifier.padding(top = FairTheme.spacing.sectionSpacing),
                )
            }
        }
    }
}
