package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy

// Animates the scroll position back to the top, then reports that the request was handled.
internal class ScrollToTopEffect(
    private val scrollState: ScrollState,
    private val onEvent: (ConfiguratorEvent) -> Unit
) {
    suspend fun run() {
        val scrollAnimation = SpringSpec<Float>()
        // Scrolls by the negative current offset to land at 0. For example, a value of 350 scrolls
        // by -350f.
        scrollState.animateScrollBy(0.minus(scrollState.value).toFloat(), scrollAnimation)
        // Runs only after the animation finishes. If the coroutine is cancelled first, the clear
        // event is never sent.
        onEvent(ConfiguratorEvent.ClearScrollToTop)
    }
}
