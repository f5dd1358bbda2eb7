/*
 * Shows the bar for an unlimited volume: a linear indicator fixed at three quarters full that
 * keeps turning. An Animatable angle starts at 0. A LaunchedEffect then animates it toward 360
 * degrees over 8 seconds with linear easing, repeating forever, and each frame's value rotates the
 * clipped bar.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate

import obfuscated.FairTheme

@Composable
fun UnlimitedProgress(modifier: Modifier = Modifier) {
    val progress = (infiniteRepeatable<Float>(
        tween(8_000, easing = LinearEasing)
    ))
    // remember keeps the same Animatable across recompositions, so the turning continues instead
    // of restarting at 0.
    val rotation = remember { Animatable(0f) }

    // The Unit key starts the animation once when the bar enters composition. The effect is
    // cancelled when the bar leaves.
    LaunchedEffect(Unit) {
        rotation.animateTo(
            targetValue = 360f,
            animationSpec = progress
        )
    }

    // Rotation is applied after the clip, so the rounded outline turns together with the bar.
    LinearProgressIndicator(
        modifier = modifier
            .clip(RoundedCornerShape(FairTheme.spacing.cornerRadius))
            .rotate(rotation.value),
        color = FairTheme.colors.textPrimary,
        backgroundColor = FairTheme.colors.border,
        progress = 0.75f
    )
}
