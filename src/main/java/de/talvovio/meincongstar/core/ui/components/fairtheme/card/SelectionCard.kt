/*
 * Renders a full-width tappable card with a title, an optional body text and a trailing chevron
 * icon, all styled from FairTheme values. The caller's modifier gets clipping, the click handler
 * and merged semantics, and is passed to BaseCard with theme padding and a row layout. Each of the
 * title, body and icon gets its own test tag from SelectionCardTestTags, while accessibility
 * services see the card as a single node.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.AnnotatedString

import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.penny.R

import obfuscated.FairTheme
import obfuscated.SelectionCardTestTags

@Composable
internal fun SelectionCard(
    title: String,
    text: AnnotatedString?,
    testTags: SelectionCardTestTags,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val collapsedShape = RoundedCornerShape(FairTheme.shapes.cardCollapsed)

    // The clip comes before debounceClickable so anything the click modifier draws stays inside
    // the rounded corners. mergeDescendants = true folds the title and body text into one
    // accessibility node that carries the click.
    BaseCard(
        modifier = modifier
            .clip(collapsedShape)
            .debounceClickable(onClick = onClick)
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {},
        padding = PaddingValues(
            horizontal = FairTheme.dimensions.horizontalSpacing,
            vertical = FairTheme.dimensions.verticalSpacing,
        ),
        content = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                // A weight with fill = true gives the text column all the width left after the
                // chevron is measured, so long titles wrap instead of pushing the icon off the
                // card.
                Column(modifier = Modifier.weight(1f, true), verticalArrangement = Arrangement.Top) {
                    Text(
                        modifier = Modifier.testTag(testTags.titleTag),
                        text = title,
                        style = FairTheme.typography.titleStyle.copy(color = FairTheme.colors.textColor),
                    )

                    // When text is null, neither the spacer nor the body is emitted, so the title
                    // stands alone, centred vertically against the chevron.
                    if (text != null) {
                        Spacer(modifier = Modifier.height(FairTheme.dimensions.textSpacing))
                        Text(
                            modifier = Modifier.testTag(testTags.textTag),
                            text = text,
                            style = FairTheme.typography.bodyStyle.copy(color = FairTheme.colors.textColor),
                        )
                    }
                }
                val image = painterResource(R.drawable.fair_chevron_circle)

                Image(
                    painter = image,
                    modifier = Modifier
                        .clearAndSetSemantics {
                            // clearAndSetSemantics drops the image's own semantics and keeps only
                            // this tag. The decorative icon can still be found in tests but adds
                            // nothing to what is announced, which is also why contentDescription
                            // is null.
                            testTag = testTags.iconTag
                        }
                        .padding(start = FairTheme.dimensions.horizontalSpacing),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(FairTheme.colors.iconColor),
                )
            }
        },
    )
}
