/*
 * Holds the result of one lazy list measure pass, made up of scroll state, offsets, visible items
 * and counts, and exposes it as ListLayoutInfo while passing MeasuredLayout calls on to
 * measureScope.
 */
package obfuscated

import androidx.compose.foundation.gestures.Orientation
import kotlin.Pair

internal class LazyListMeasureResult(
    val lazyState: ListStateHolder,
    var firstIndex: Int,
    var hasScrolled: Boolean,
    var scrollOffset: Float,
    private val measureScope: MeasuredLayout,
    val reverseLayout: Boolean,
    val spacing: CoroutineContextHolder,
    val alignment: Density,
    unused: Int,
    val measuredItems: (Int) -> List<Pair<Int, MeasureConstraints>>,
    override val visibleItems: List<VisibleItemInfo>,
    override val beforeContentPadding: Int,
    override val afterContentPadding: Int,
    override val viewportHeight: Int,
    override val orientation: Orientation,
    override val visibleItemsCount: Int,
    override val totalItemsCount: Int,
) : ListLayoutInfo, MeasuredLayout by measureScope {
    /**
     * Packs the measured width and height into one Long through SizeUtils.of.
     */
    override val viewportSize: Long
        get() = SizeUtils.of(measureScope.width(), measureScope.height)
    /**
     * Equals the leading padding with its sign flipped, so a beforeContentPadding of 16 gives -16.
     */
    override val viewportStartOffset: Int
        get() = -beforeContentPadding
}
