/*
 * Holds a swipeable element's offset as an Animatable. dismiss slides it to minus its measured
 * size and fires onDismiss once, while restore animates it back to zero and then calls onRestored.
 * Only the offset is saved, and the callbacks and threshold come from the caller again on restore.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.delay

class SwiperState(
    var onDismiss: (Boolean) -> Unit,
    private val onRestored: () -> Unit,
    private val initialOffset: Float,
    val thresholdFraction: Float,
) {
    private val dismissed = mutableStateOf(false)
    val offset = Animatable(initialOffset)
    /**
     * The caller must set this after measuring; while it is 0, dismiss falls back to
     * initialOffset.
     */
    var size: Int = 0

    /** The current value of the offset animation. */
    val currentOffset: Float
        get() = offset.value

    suspend fun dismiss(dismissStart: Boolean) {
        val animTo = if (size != 0) {
            -size.toFloat()
        } else {
            initialOffset
        }

        // If the offset is already at the target, nothing animates and onDismiss is not called
        // again.
        if (currentOffset == animTo) {
            return
        }

        animateOffsetTo(dismissStart, animTo)
    }

    private suspend fun animateOffsetTo(dismissStart: Boolean, value: Float) {
        // Fires onDismiss once per dismissal. The flag, which only restore clears, blocks repeat
        // calls while the slide runs.
        if (!dismissed.value) {
            onDismiss(dismissStart)
            dismissed.value = true
            offset.animateTo(
                targetValue = value,
                animationSpec = tween(300),
            )
        }
    }

    suspend fun restore() {
        dismissed.value = false
        offset.animateTo(
            targetValue = 0f,
            animationSpec = tween(300),
        )
        // animateTo already suspends until the 300 ms tween ends, so onRestored runs about 600 ms
        // after restore starts.
        delay(300)
        onRestored()
    }

    companion object {
        fun Saver(
            onDismiss: (Boolean) -> Unit,
            onRestored: () -> Unit,
            thresholdFraction: Float,
        ) = listSaver<SwiperState, Float>(
            save = {
                listOf(it.currentOffset)
            },
            restore = {
                SwiperState(
                    onDismiss = onDismiss,
                    onRestored = onRestored,
                    initialOffset = it[0],
                    thresholdFraction = thresholdFraction,
                )
            },
        )
    }
}

@Composable
fun rememberSwiperState(
    onDismissStart: (Boolean) -> Unit,
    onRestored: () -> Unit,
    initialOffset: Float,
    thresholdFraction: Float,
): SwiperState =
    rememberSaveable(saver = SwiperState.Saver(onDismissStart, onRestored, thresholdFraction)) {
        // This runs only on first composition. Later recompositions reuse the remembered instance,
        // so changed arguments are not applied here.
        SwiperState(onDismissStart, onRestored, initialOffset, thresholdFraction)
    }
