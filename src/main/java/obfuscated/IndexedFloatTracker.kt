/*
 * Tracks two indices as int states and feeds each new first index into a NearestRangeTracker
 * created with 30 and 100.
 */
package obfuscated

internal class IndexedFloatTracker(initialFirstIndex: Int = 0, initialSecondIndex: Int = 0) {
    val firstIndex = IntStates.create(initialFirstIndex)
    val secondIndex = IntStates.create(initialSecondIndex)
    val indexCache = NearestRangeTracker(initialFirstIndex, 30, 100)

    /**
     * Checks that the first index is not negative before any state changes, so a failed check
     * leaves all state as it was; the second index is not checked.
     */
    fun setIndices(firstIndex: Int, secondIndex: Int) {
        require(firstIndex >= 0) { "Index should be non-negative ($firstIndex)" }
        this.firstIndex.setIntValue(firstIndex)
        indexCache.update(firstIndex)
        this.secondIndex.setIntValue(secondIndex)
    }

    var isInitialized = false
    var pendingValue: Any? = null
}
