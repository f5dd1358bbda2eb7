/*
 * Draws one duration choice as a full-width, clickable BaseCard that calls onClick. Its look
 * switches on data.isSelected: when selected it gets the emphasis background and a 2 dp
 * selected-colour border; otherwise it gets the card background and a 1 dp plain border. Inside, a
 * centred row holds a radio mark, a weighted column with the title and optional description, and
 * an end-aligned column with the optional price and price note.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import obfuscated.FairTheme
import obfuscated.SelectionBoxDurationData
import obfuscated.SelectionBoxDurationTestTags

/**
 * One term of a single choice (e.g. with or without a minimum term): a card with a radio mark,
 * the term's title and description, and its price with its note. A tap calls [onClick].
 */
@Composable
fun SelectionBoxDuration(
    data: SelectionBoxDurationData,
    testTags: SelectionBoxDurationTestTags,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BaseCard(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() },
        color = if (data.isSelected) FairTheme.colors.backgroundEmphasis else FairTheme.colors.cardBackground,
        borderWidth = if (data.isSelected) 2.dp else 1.dp,
        borderColor = if (data.isSelected) FairTheme.colors.selectedColor else FairTheme.colors.border,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The radio has no click handler of its own, so a tap reaches the card's clickable.
            // Its checked state comes only from data.isSelected, which means the caller must
            // update data for the selection to change.
            RadioButton(selected = data.isSelected, onClick = null, modifier = Modifier.testTag(testTags.optionRadio))
            SpacerRow(FairTheme.spacing.xs)
            // Weight 1 gives the text column all the width left after the radio and the price
            // column. Long titles therefore wrap instead of pushing the price off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    modifier = Modifier.testTag(testTags.optionName),
                    text = data.title,
                    style = FairTheme.typography.titleSmall.copy(color = FairTheme.colors.titleText)
                )
                // A null description leaves no empty line; it is simply not drawn.
                data.description?.let {
                    Text(text = it, style = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.textSecondary))
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // When both price and priceInfo are null, the end column is empty and the text
                // column takes the full remaining width.
                data.price?.let {
                    Text(
                        modifier = Modifier.testTag(testTags.optionPrice),
                        text = it,
                        style = FairTheme.typography.bodyBold.copy(color = FairTheme.colors.priceText)
                    )
                }
                data.priceInfo?.let {
                    Text(
                        modifier = Modifier.testTag(testTags.optionMonthlyCosts),
                        text = it,
                        style = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.textSecondary)
                    )
                }
            }
        }
    }
}
