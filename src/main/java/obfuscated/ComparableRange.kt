/*
 * Describes a range of comparable values with inclusive bounds and an emptiness test.
 */
package obfuscated

interface ComparableRange<T : Comparable<T>> {
    fun isEmpty(): Boolean
    fun getStart(): T
    fun getEndInclusive(): T
}
