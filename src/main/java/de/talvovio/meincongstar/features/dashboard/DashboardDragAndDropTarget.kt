package de.talvovio.meincongstar.features.dashboard

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.toAndroidDragEvent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Where a dragged dashboard card may be dropped. The grid is known as rows of [GridSlot]s (the
 * cards and the free gaps between and after them, from the cards' bounds); a card dragged over a
 * slot moves to that slot's index, and near the top or bottom of the screen the grid scrolls.
 * Dropping hands the new order to [onComponentsChanged].
 */
class DashboardDragAndDropTarget(
    localDensity: Density,
    private val screenHeight: Float,
    private val lazyGridState: LazyGridState,
    private val coroutineScope: CoroutineScope,
    initialComponents: ImmutableList<DashboardScreen.ComponentItem>,
    var componentBounds: Map<String, Rect>,
) : DragAndDropTarget {

    /** A place in the grid; ordered by its left edge within a row. */
    abstract class Entry<T>(val order: Comparable<T>)

    class GridSlot(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val index: Int,
        val isGroupComponent: Boolean = false,
        val isLatestComponentInRowSlot: Boolean = false,
    ) : Entry<Float>(left) {
        fun contains(x: Float, y: Float) = x in left..right && y in top..bottom
    }

    /** The horizontal space between two cards, below which no free slot counts. */
    val gap: Float = with(localDensity) { 8.dp.toPx() }

    /** The distance to the screen's edge within which dragging scrolls the grid. */
    private val scrollZone: Float = with(localDensity) { 64.dp.toPx() }

    var components: ImmutableList<DashboardScreen.ComponentItem> = initialComponents
        set(value) {
            field = value
            componentsInitialized = true
        }

    /** Set once the target holds an order of its own (from the screen or from a drag). */
    var componentsInitialized = false
        private set

    var onComponentsChanged: (ImmutableList<DashboardScreen.ComponentItem>) -> Unit = {}

    var logicalGrid: List<List<GridSlot>> = emptyList()

    var isDragging = false

    private var draggedId: String? = null

    override fun onStarted(event: DragAndDropEvent) {
        isDragging = true
        draggedId = event.toAndroidDragEvent().clipDescription?.label?.toString()
    }

    override fun onMoved(event: DragAndDropEvent) {
        val dragEvent = event.toAndroidDragEvent()
        val x = dragEvent.x
        val y = dragEvent.y
        scrollNearEdges(y)
        val id = draggedId ?: return
        val from = components.indexOfFirst { it.description.id == id }
        if (from == -1) return
        val slot = logicalGrid.flatten().firstOrNull { it.contains(x, y) } ?: return
        // A card takes the place it is over; a gap after a card means after it.
        val to = slot.index.coerceIn(0, components.size).let { if (it > from) it - 1 else it }
        if (to != from && !slot.isGroupComponent) {
            val reordered = components.toMutableList()
            reordered.add(to, reordered.removeAt(from))
            components = reordered.toImmutableList()
        }
    }

    override fun onDrop(event: DragAndDropEvent): Boolean {
        draggedId = null
        onComponentsChanged(components)
        return true
    }

    override fun onEnded(event: DragAndDropEvent) {
        draggedId = null
    }

    private fun scrollNearEdges(y: Float) {
        val distance = when {
            y < scrollZone -> -scrollZone
            y > screenHeight - scrollZone -> scrollZone
            else -> return
        }
        coroutineScope.launch { lazyGridState.scrollBy(distance) }
    }
}
