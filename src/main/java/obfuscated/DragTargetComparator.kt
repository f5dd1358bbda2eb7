/*
 * Sorts dashboard drag-and-drop entries by ascending order value, so entries with equal order
 * compare as 0.
 */
package obfuscated

import de.talvovio.meincongstar.features.dashboard.DashboardDragAndDropTarget
import java.util.Comparator

class DragTargetComparator<T> : Comparator<DashboardDragAndDropTarget.Entry<T>> {

    override fun compare(a: DashboardDragAndDropTarget.Entry<T>, b: DashboardDragAndDropTarget.Entry<T>): Int {
        return compareValues(a.order, b.order)
    }
}
