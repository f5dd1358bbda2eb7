/*
 * Draws a single circle on a Canvas, either filled or outlined with a 1.dp stroke, centred in
 * whatever space the modifier gives it.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme

/**
 * Displays a colored dot.
 */
@Composable
fun StateDot(
    modifier: Modifier = Modifier,
    color: Color,
    radius: Dp = FairTheme.dimensions.smallSpacing,
    filled: Boolean = true,
) {
    // The Canvas gets its size only from the modifier. The radius is not tied to that size, so a
    // smaller or zero-sized modifier still draws the full circle around the centre, beyond the
    // bounds.
    Canvas(
        modifier = modifier,
        onDraw = {
            drawCircle(
                color = color,
                radius = radius.toPx(),
                style = if (filled) Fill else Stroke(lineWidth.toPx()),
            )
        }
    )
}

// Stroke width of a dot that is not filled
private val lineWidth = 1.dp
