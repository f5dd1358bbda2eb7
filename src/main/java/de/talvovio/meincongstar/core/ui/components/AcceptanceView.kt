/*
 * Renders acceptance statements as cards, each holding HTML text and a switch, with an animated
 * error line below. The view holds no state: it reads checked and errorText from each
 * AcceptanceSection and forwards toggles and link clicks to that section's callbacks.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle

import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.createFairHtmlConfig
import kotlinx.collections.immutable.ImmutableList

import obfuscated.AcceptanceSection
import obfuscated.AnnotatedStringBuilderConfig
import obfuscated.FairTheme

/**
 * AcceptanceView is a vertical set of cards that contain a statement for the user to accept and
 * the accept/disprove switch.
 * @param style The text style of the statements
 * @param errorStyle The style of the error texts
 * @param sections The sections to display
 * @param modifier The modifier of the container column
 */
@Composable
fun AcceptanceView(
    style: TextStyle,
    errorStyle: TextStyle,
    sections: ImmutableList<AcceptanceSection>,
    modifier: Modifier = Modifier,
    config: AnnotatedStringBuilderConfig = createFairHtmlConfig(),
) {
    // The caller's modifier applies only to this outer column, not to the cards.
    Column(modifier = modifier) {
        // An empty list leaves just the empty column. The index is used only to place gaps.
        sections.forEachIndexed { index, section ->
            Column {
                BaseCard {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text whatever width remains, which keeps the switch
                        // at the row's end. Only the link id is passed on.
                        Html(
                            modifier = Modifier.weight(1f).testTag(section.tag),
                            text = section.text,
                            style = style,
                            config = config,
                            onLinkClick = { id, _ ->
                                section.onLinkClick(id)
                            }
                        )
                        SpacerRow(width = FairTheme.spacing.itemGap)
                        // Controlled switch: it flips only when the caller supplies a section with
                        // a new checked value.
                        Switch(
                            modifier = Modifier.testTag("${section.tag} switch"),
                            checked = section.checked,
                            onCheckedChange = {
                                section.onCheckedChange(it)
                            },
                        )

                    }
                }
                // While hiding, the content stays composed even though errorText is already null.
                // That is why the Text falls back to an empty string.
                AnimatedVisibility(visible = section.errorText != null) {
                    Text(
                        text = section.errorText ?: "",
                        modifier = Modifier
                            .testTag("${section.tag} error text")
                            .padding(top = FairTheme.spacing.itemGap),
                        style = errorStyle
                    )
                }
            }
            // Gaps go only between sections: with three sections, indices 0 and 1 get a spacer and
            // index 2 does not.
            if (index != sections.lastIndex) {
                SpacerColumn(height = FairTheme.spacing.sectionGap)
            }
        }
    }
}
