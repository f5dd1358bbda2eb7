package obfuscated

/**
 * Data class, so equality and hashing cover both value and range.
 */
data class MatchGroup(val value: String, val range: IndexRange) {

}
