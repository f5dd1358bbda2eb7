/*
 * Draws a custom radio button on a Canvas: a background disc, a ring in the color
 * RadioButtonColors gives for the enabled and selected state, and a centre dot that grows or
 * shrinks over 100 ms. A non-null onClick makes it a selectable control with a ripple and a
 * minimum touch size, while a null onClick leaves it purely visual.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

private val RadioButtonSize = 24.dp
private val RadioButtonInset = 2.dp
private val RadioButtonPadding = 20.dp
/**
 * Dp divided by Dp gives a plain Float, so 20.dp / 2.dp = 10f becomes 10.dp, half the 20dp canvas
 * and the ring's outer radius.
 */
private val CenterOffset = (RadioButtonPadding / RadioButtonInset).dp
private val SelectedDotRadius = 12.dp
private val RingStrokeWidth = RadioButtonInset

@Composable
fun RadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors(),
    backgroundColor: Color = Color.White
) {
    // Animates to half of SelectedDotRadius (6dp) when selected and to 0dp otherwise; drawing
    // subtracts half the stroke, so a fully shown dot is 5dp.
    val dotRadius =
        animateDpAsState(
            targetValue = if (selected) SelectedDotRadius / 2 else 0.dp,
            animationSpec = tween(durationMillis = 100)
        )

    val radioColor = colors.radioColor(enabled, selected)

    val clickableModifier = if (onClick != null) {
        Modifier
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = RadioButtonSize),
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            )
    } else {
        Modifier
    }

    // Added only when clickable, so a display-only radio keeps its drawn size.
    val minimumInteractiveComponentModifier = if (onClick != null) {
        Modifier.minimumInteractiveComponentSize()
    } else {
        Modifier
    }

    // A 2dp padding around a 20dp canvas gives 24dp, the same RadioButtonSize used as the ripple
    // radius; wrapContentSize centres it in any larger space.
    Canvas(
        modifier
            .then(minimumInteractiveComponentModifier)
            .then(clickableModifier)
            .wrapContentSize(Alignment.Center)
            .padding(RadioButtonInset)
            .size(RadioButtonPadding)
    ) {
        // Background fill, outer ring, then the animated selection dot
        val strokeWidth = RingStrokeWidth.toPx()
        // 10dp minus half the 2dp stroke is 9dp, the ring's centreline, so the fill reaches under
        // the stroke with no gap.
        drawCircle(
            backgroundColor,
            radius = CenterOffset.toPx() - strokeWidth / 2
        )

        // A stroke is centred on its radius, so at 9dp with width 2dp it spans 8dp to 10dp and
        // touches the canvas edge.
        drawCircle(
            radioColor.value,
            radius = CenterOffset.toPx() - strokeWidth / 2,
            style = Stroke(strokeWidth)
        )

        // Skips the dot once the animation has settled at 0dp.
        if (dotRadius.value > 0.dp) {
            drawCircle(
                color = radioColor.value,
                radius = dotRadius.value.toPx() - strokeWidth / 2,
                style = Fill
            )
        }
    }
}
