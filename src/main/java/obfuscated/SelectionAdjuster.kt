/*
 * Holds the offsets, coordinates, direction and comparator for a text selection, plus index fields
 * that start at -1. adjustIndex keeps any real index and replaces -1 with a value taken from
 * lastIndex.
 */
package obfuscated

import androidx.compose.foundation.text.selection.Direction
import kotlin.NoWhenBranchMatchedException

class SelectionAdjuster(
    val startOffset: Long,
    val endOffset: Long,
    val layoutCoordinates: Coordinates,
    val isLtr: Boolean,
    val registrar: androidx.compose.foundation.text.selection.e,
    val comparator: Comparator<Long>,
) {
    val selectionState = IndexMap(null)
    val handles = ArrayList<Any>()
    var startIndex: Int = -1
    var endIndex: Int = -1
    var lastIndex: Int = -1

    /**
     * With lastIndex 5 and index -1, ordinal 0 gives 4, ordinal 1 gives 5 and ordinal 2 gives -1.
     */
    fun adjustIndex(index: Int, startDirection: Direction, endDirection: Direction): Int {
        if (index != -1) {
            return index
        }
        // Picks the fallback index from how the two directions relate to each other.
        return when (androidx.compose.foundation.text.selection.h.b(startDirection, endDirection).ordinal) {
            0 -> lastIndex - 1
            1 -> lastIndex
            // This returns the incoming index, which is -1 at this point.
            2 -> index
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
