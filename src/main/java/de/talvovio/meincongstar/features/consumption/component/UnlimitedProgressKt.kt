/*
 * Fills a rounded box with a horizontal two-color gradient whose ends endlessly trade places, as
 * an indeterminate "unlimited" progress bar. The corner radius and the base color pair come from
 * ProgressTheme. A single infinite transition drives both animated colors, so they stay in
 * lockstep.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import obfuscated.ProgressTheme

@Composable
private fun UnlimitedProgress(modifier: Modifier = Modifier) {
    // Both color animations hang off this one transition, so their timing can never drift apart.
    val transition = rememberInfiniteTransition(label = "day pass progress animation")
    Box(modifier = modifier.clip(RoundedCornerShape(ProgressTheme.dimensions.cornerRadius))) {
        val colors = ProgressTheme.gradientColors
        // With a 3000 ms linear tween and reverse repeat, each color goes one way in 3 s and back
        // in 3 s. At 1.5 s both colors hold the same halfway blend, so the bar looks briefly flat.
        val animationSpec = tween<Color>(durationMillis = 3000, delayMillis = 0, easing = LinearEasing)
        // The two gradient colors swap back and forth endlessly
        val startColor by transition.animateColor(
            initialValue = colors.start,
            targetValue = colors.end,
            animationSpec = infiniteRepeatable(animationSpec, RepeatMode.Reverse)
        )
        // This mirrors startColor, so the two ends are always opposite points of the same cycle.
        val endColor by transition.animateColor(
            initialValue = colors.end,
            targetValue = colors.start,
            animationSpec = infiniteRepeatable(animationSpec, RepeatMode.Reverse)
        )
        // The inner box fills the clipped outer box, so the gradient takes on its rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.horizontalGradient(listOf(startColor, endColor)))
        )
    }
}
