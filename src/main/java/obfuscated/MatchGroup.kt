/*
 * Pairs a string value with an index range; equality and hashing use both.
 */
package obfuscated

import kotlin.ranges.IntRange as IndexRange

data class MatchGroup(val value: String, val range: IndexRange) {

}
