/*
 * Routes scroll and fling deltas into a ScrollingLogic: scrolls go through its overscroll effect
 * when one exists and the content can move, and otherwise go straight to performScroll.
 */
package obfuscated

import androidx.compose.foundation.gestures.ScrollingLogic

class ScrollingLogicDelegate(val scrollingLogic: ScrollingLogic) : ScrollDispatcher {

    override fun dispatchScroll(
        source: Int,
        delta: Long
    ): Long {
        // The source is stored first because the overscroll path below reads it back from
        // latestScrollSource.
        scrollingLogic.latestScrollSource = source
        val floatingEdgeEffect = scrollingLogic.overscrollEffect

        if (floatingEdgeEffect != null) {
            // If the state can scroll in neither direction, overscroll is bypassed and the delta
            // falls through to performScroll.
            if (scrollingLogic.scrollableState.canScrollForward || scrollingLogic.scrollableState.canScrollBackward) {
                return floatingEdgeEffect.applyToScroll(
                    delta, scrollingLogic.latestScrollSource, scrollingLogic.performScrollForOverscroll
                )
            }
        }
        return ScrollingLogic.performScroll(
            scrollingLogic,
            scrollingLogic.outerStateScope,
            delta,
            source
        )
    }

    override fun dispatchFling(
        source: Int,
        delta: Long
    ): Long {
        return ScrollingLogic.performScroll(
            scrollingLogic,
            scrollingLogic.outerStateScope,
            delta,
            source
        )
    }
}
