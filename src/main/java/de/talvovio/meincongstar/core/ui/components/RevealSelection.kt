/*
 * Paints a filled circle of the given color centred at touchPosition. Its radius animates over 300
 * ms from 0dp to screenWidth.resolveDp() when isSelected becomes true, and back to 0dp when it
 * becomes false.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.extensions.screenWidth
import obfuscated.resolveDp

@Composable
fun RevealSelection(
    isSelected: Boolean,
    color: Color,
    touchPosition: Offset
) {
    val transition = updateTransition(isSelected, "Reveal Transition")

    val defaultRadius = 0.dp

    // The transition supplies a target for each state, so toggling isSelected mid-animation
    // continues from the current radius instead of restarting from zero.
    val radius by transition.animateDp(transitionSpec = {
        tween(durationMillis = 300)
    }) { selected ->
        if (selected) screenWidth.resolveDp() else defaultRadius
    }

    Box(Modifier
        .drawWithContent {
            drawCircle(
                color = color,
                radius = radius.toPx(),
                center = touchPosition
            )
        })
}
