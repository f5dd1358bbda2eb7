package obfuscated

/**
 * Strategies to determine whether two values are equal.
 */
internal fun interface EqualityChecker<T> {
    /**
     * Returns true if [a] is equal to [b], using custom equality checking.
     */
    fun areEqual(a: T, b: T): Boolean
}
