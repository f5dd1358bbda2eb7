/*
 * Stacks a card's centred title and a caller-supplied specification label in a full-width column.
 * The two are separated by the theme's xs gap, with m spacing below them before the rest of the
 * card.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import obfuscated.FairTheme

/**
 * A card's heading: its [text] (tagged [contentDescription]) with the [specificationLabel] below
 * it.
 */
@Composable
fun CardContent(
    text: String,
    contentDescription: String,
    specificationLabel: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = FairTheme.spacing.m),
        verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.xs),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            modifier = Modifier.testTag(contentDescription),
            style = FairTheme.typography.cardTitleStyle.copy(color = FairTheme.colors.titleText),
        )
        // The label is placed centred below the title, in the column's horizontal alignment, after
        // the xs gap.
        specificationLabel()
    }
}
