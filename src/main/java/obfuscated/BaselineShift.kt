/*
 * Wraps a float multiplier; Superscript uses +0.5 and Subscript uses -0.5.
 */
package obfuscated

@kotlin.jvm.JvmInline
value class BaselineShift(
    val multiplier: Float,
) {

    companion object {
        val Superscript = BaselineShift(0.5f)
        val Subscript = BaselineShift(-0.5f)
    }
}
