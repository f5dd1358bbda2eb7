/*
 * Orders SortableItem values by sortKey, largest first, by swapping the compared arguments. Any
 * other element type causes a ClassCastException.
 */
package obfuscated

class DescendingComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return ComparisonUtils.compareValues((second as SortableItem).sortKey, (first as SortableItem).sortKey)
    }
}
