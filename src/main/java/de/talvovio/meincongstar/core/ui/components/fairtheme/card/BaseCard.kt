/*
 * Wraps content in a Box styled by one modifier chain: a shadow, the background and the border,
 * all drawn in the same shape, with padding applied last. Because padding comes last, only the
 * content is inset while the surface, shadow and border fill the full bounds. The defaults give no
 * shadow (0 dp) and no visible border (0 dp, transparent).
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme

/**
 * The card surface of the Fair screens: the card background in [shape], with an optional border
 * and shadow, around [content], inset by [padding].
 */
@Composable
fun BaseCard(
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(FairTheme.spacing.contentPadding),
    shape: Shape = RoundedCornerShape(FairTheme.shapes.card),
    color: Color = FairTheme.colors.cardBackground,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Transparent,
    elevation: Int = 0,
    content: @Composable () -> Unit,
) = Box(
    modifier = modifier
        .shadow(elevation.dp, shape)
        .background(color, shape)
        .border(borderWidth, borderColor, shape)
        .padding(padding),
) {
    // Content is placed at the Box's top-start inside the padding, and the caller's modifier
    // applies outside the shadow.
    content()
}
