/*
 * Strategy for laying out placeables along a main axis: it fills output positions from sizes,
 * returns constraints as a Long, reports intrinsic sizes and builds a measure result from
 * placeables, spacing and padding.
 */
package obfuscated

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable

interface ArrangementPolicy {
    fun arrange(totalSize: Int, sizes: IntArray, outPositions: IntArray, density: MeasureScope)

    fun computeSizeConstraints(
        isHorizontal: Boolean,
        mainAxisSize: Int,
        crossAxisSize: Int,
        spacing: Int
    ): Long

    fun crossAxisIntrinsicSize(measurable: Placeable): Int

    fun intrinsicSize(measurable: Placeable): Int

    fun measure(
        measurables: Array<Placeable>,
        measureScope: MeasureScope,
        mainAxisSpacing: Int,
        sizes: IntArray,
        startPadding: Int,
        endPadding: Int
    ): LayoutMeasureResult
}
