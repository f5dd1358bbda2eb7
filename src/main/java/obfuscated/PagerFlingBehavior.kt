/*
 * onPreScroll clamps drag deltas to a window derived from pagerState and reports the negated
 * pagerState.j.e result as consumed; onPostScroll throws on leftover fling distance; onPostFling
 * returns part of the available velocity as consumed.
 */
package obfuscated

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.sign

/**
 * Nested scroll connection for a horizontal pager: keeps drags within the current and the
 * neighbouring page, cancels leftover fling scrolls and consumes the cross-axis fling velocity.
 */
public class PagerFlingBehavior(
    private val pagerState: PagerState
) : NestedScrollConnection {

    /**
     * Fixed at Horizontal, so every axis choice below takes the x component.
     */
    private val orientation: Orientation = Orientation.Horizontal

    /**
     * Values of k() within 1e-6 of zero count as zero, so such drags are left wholly unconsumed.
     */
    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource
    ): Offset = if (source == NestedScrollSource.Drag && abs(pagerState.k()) > 1e-6) {
        val currentOffset = pagerState.k() * pagerState.n()
        val pageSpace = pagerState.l().i() + pagerState.l().k()
        val nextOffset = pageSpace * -sign(pagerState.k()) + currentOffset
        // Example: k()=0.25, n()=400 and a pageSpace of 1000 give currentOffset 100 and nextOffset
        // -900, so the window is [-900, 100]; an available x of 300 is coerced to 100 and offsetBy
        // becomes -100.
        val (minBoundPx, maxBoundPx) = if (pagerState.k() > 0f) {
            nextOffset to currentOffset
        } else {
            currentOffset to nextOffset
        }
        val offsetBy =
            -(if (orientation == Orientation.Horizontal) available.x else available.y).coerceIn(minBoundPx, maxBoundPx)
        val toConsume =
            -pagerState.j.e(offsetBy)
        if (orientation == Orientation.Horizontal) {
            Offset(toConsume, available.y)
        } else {
            Offset(available.x, toConsume)
        }
    } else {
        Offset.Zero
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset = if (source == NestedScrollSource.Fling) {
        val availableMainDirection =
            if (orientation == Orientation.Horizontal) available.x else available.y
            when {
                availableMainDirection != 0f -> {
                    // Any non-zero main-axis remainder throws, so the fling stops here instead of
                    // returning Offset.Zero.
                    throw CancellationException("Scroll cancelled")
                }
                else -> {
                    Offset.Zero
                }
            }
    } else {
        Offset.Zero
    }

    // Consumes the fling velocity on the cross axis only.
    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity
    ): Velocity = if (orientation == Orientation.Vertical) {
        available.copy(x = 0f)
    } else {
        // With the horizontal orientation this branch runs, reporting the available x velocity as
        // consumed and none of y.
        available.copy(y = 0f)
    }
}
