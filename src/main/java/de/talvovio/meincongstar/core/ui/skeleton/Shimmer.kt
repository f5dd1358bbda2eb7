package de.talvovio.meincongstar.core.ui.skeleton

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import obfuscated.FairTheme

/**
 * Fills the element with the skeleton colour in [shape] while its content loads; a large area
 * gets the rounder corners of cards.
 * The fill never moves, so [disabledEffect] (asking for a still fill) changes nothing.
 */
fun Modifier.shimmer(
    isLarge: Boolean = false,
    shape: Shape = RoundedCornerShape(if (isLarge) FairTheme.dimensions.radiusLarge else FairTheme.dimensions.radiusSmall),
    @Suppress("UNUSED_PARAMETER") disabledEffect: Boolean = false,
): Modifier = clip(shape).background(FairTheme.colors.skeleton)
