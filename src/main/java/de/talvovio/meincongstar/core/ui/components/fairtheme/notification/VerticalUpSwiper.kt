package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Shows [content] shifted up by the swiper's offset. While [visible], the content can be dragged
 * up: let go beyond the threshold fraction of its height it is dismissed, otherwise it slides back.
 */
@Composable
fun VerticalUpSwiper(
    visible: Boolean,
    swiperState: SwiperState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val draggableState = rememberDraggableState { delta ->
        coroutineScope.launch {
            // only upwards from the resting position
            swiperState.offset.snapTo((swiperState.currentOffset + delta).coerceAtMost(0f))
        }
    }
    Box(
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { swiperState.size = it.height }
            .offset { IntOffset(0, swiperState.currentOffset.roundToInt()) }
            .draggable(
                state = draggableState,
                orientation = Orientation.Vertical,
                enabled = visible,
                onDragStopped = {
                    if (-swiperState.currentOffset > swiperState.size * swiperState.thresholdFraction) {
                        swiperState.dismiss(true)
                    } else {
                        swiperState.restore()
                    }
                },
            ),
    ) {
        content()
    }
}
