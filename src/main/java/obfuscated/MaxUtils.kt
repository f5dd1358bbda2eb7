package obfuscated

open class MaxUtils : ComparisonUtils() {

    companion object {
        @JvmStatic
        fun <T : Comparable<in T>> max(a: T, b: T): T {
            // Ties return a; b wins only when a is strictly smaller.
            return if (a < b) b else a
        }
    }
}
