package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import obfuscated.FairTheme

/**
 * The card surface of the Fair screens: the card background with rounded corners around
 * [content], inset by [padding].
 */
@Composable
fun BaseCard(
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(FairTheme.spacing.contentPadding),
    content: @Composable () -> Unit,
) = Box(
    modifier = modifier
        .background(FairTheme.colors.cardBackground, RoundedCornerShape(FairTheme.shapes.card))
        .padding(padding),
) {
    content()
}
