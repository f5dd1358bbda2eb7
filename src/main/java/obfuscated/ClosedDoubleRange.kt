/*
 * A closed range of doubles that compares any Number by its double value; all empty ranges are
 * equal and hash to -1.
 */
package obfuscated

public class ClosedDoubleRange(
    private val start: Double,
    private val endInclusive: Double
) : ComparableRange<Double> {
    override fun getStart(): Double = start

    override fun getEndInclusive(): Double = endInclusive

    fun isLessOrEqual(a: Comparable<*>, b: Comparable<*>): Boolean { return (a as Number).toDouble() <= (b as Number).toDouble(); }

    /**
     * A value that is not a Number throws ClassCastException; 1.0..3.0 contains Int 2 because 2.0
     * lies within it.
     */
    fun contains(value: Comparable<*>): Boolean = (value as Number).toDouble() >= start && value.toDouble() <= endInclusive
    /**
     * A NaN bound also makes the range empty, because the comparison is then false.
     */
    override fun isEmpty(): Boolean = !(start <= endInclusive)

    override fun equals(other: Any?): Boolean {
        return other is ClosedDoubleRange && ((isEmpty() && other.isEmpty()) ||
                (start == other.start && endInclusive == other.endInclusive))
    }

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()

    override fun toString(): String = "$start..$endInclusive"
}
