/*
 * Implements ComparableRange<T> over two bounds that are cast to T, with equality that treats all
 * empty ranges alike.
 */
package obfuscated

class ComparableRangeImpl<T : Comparable<T>>(start: RangeBound, endInclusive: RangeBound) : ComparableRange<T> {
    @JvmField
    val start: T = start as T

    @JvmField
    val endInclusive: T = endInclusive as T

    /**
     * Two empty ranges are equal whatever their bounds, so 5..3 equals 9..1; otherwise both bounds
     * must match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ComparableRangeImpl<*>) {
            if (!isEmpty() || !other.isEmpty()) {
                if (start != other.start || endInclusive != other.endInclusive) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Every empty range hashes to -1, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        if (isEmpty()) {
            return -1
        }
        return (start.hashCode() * 31) + endInclusive.hashCode()
    }

    /**
     * For example, 3..2 is empty while 2..2 holds one value.
     */
    override fun isEmpty(): Boolean {
        return getStart() > getEndInclusive()
    }

    override fun getStart(): T {
        return start
    }

    override fun getEndInclusive(): T {
        return endInclusive
    }

    override fun toString(): String {
        return "$start..$endInclusive"
    }
}
