package de.talvovio.meincongstar.features.simcard.book.success

import androidx.compose.foundation.layout.Arrangement
import kotlin.math.max
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

/**
 * Lays out exactly two children: the first is centred with room for the spacing, and the second is
 * pinned to the bottom. A third child throws.
 */
class CustomColumnArrangement(
    val rootPosition: MutableState<Offset>
) : Arrangement.Vertical {

    override fun Density.arrange(
        totalSize: Int,
        sizes: IntArray,
        outPositions: IntArray
    ) {
        // Gather the sum of sizes of all tiles.
        val sizesSum = sizes.sum()

        // Apply an arrangement where we stack the tiles one on top of another.
        var y = 0
        sizes.forEachIndexed { index, size ->
            when (index) {
                0 -> {
                    // Calculate the new top position.
                    val endTopOfFirstItem =
                        ((totalSize - rootPosition.value.y - size) / 2).toInt()

                    // Check how far the items would reach beyond the bottom.
                    val remainingSpaceFromTop = endTopOfFirstItem + sizesSum - totalSize

                    // If we have calculated that we would be tunneled into the ground,
                    // move the block higher. Always stay at the top of the container.
                    val topDiff = max(0, remainingSpaceFromTop)
                    // Example: with totalSize 1000, spacing.y 100 and a first size of 300, the top
                    // is 300. If the sizes sum to 900, the block overshoots by 200 and its top
                    // moves up to 100.
                    y = max(0, endTopOfFirstItem - topDiff)

                    outPositions[index] = y
                    // y now marks the end of the first item, the highest point the second item may
                    // take.
                    y += size
                }
                1 -> {
                    // Place the second item at the bottom,
                    // but never above the end of the first item.
                    outPositions[index] = max(y, totalSize - size)
                }
                else -> error("This column can only hold two items cause it has a custom vertical arrangement!")
            }
        }
    }
}
