/*
 * Value holder for a ripple color and alpha. Both are fixed at PackedColor.Unspecified and null,
 * so every instance compares equal to every other.
 */
package obfuscated

class RippleConfiguration2 {

    val color : Long = PackedColor.Unspecified
    val rippleAlpha : RippleAlpha? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RippleConfiguration2) return false

        // Colors are compared through PackedColor.equalsPacked rather than raw Long equality.
        if (!PackedColor.equalsPacked(color, other.color)) return false
        if (rippleAlpha != other.rippleAlpha) return false

        return true
    }

    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + (rippleAlpha?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder("RippleConfiguration(color=")
        // appendColor receives the color and the separator, so the output reads
        // "RippleConfiguration(color=…, rippleAlpha=null)".
        StringHelpers.appendColor(color, builder, ", rippleAlpha=")
        return builder.append(rippleAlpha).append(')').toString()
    }

}
