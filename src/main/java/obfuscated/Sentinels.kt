/*
 * Provides two shared FloatBias instances, one for -1 and one for 1.
 */
package obfuscated

object Sentinels {
    val NEGATIVE_ONE = FloatBias(-1f)
    val ONE = FloatBias(1f)
}
