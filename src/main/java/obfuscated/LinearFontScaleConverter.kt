/*
 * Converts values by one fixed fontScale: toSp multiplies and toDp divides, so at a scale of 1.5 a
 * value of 12 becomes 18 and back.
 */
package obfuscated

class LinearFontScaleConverter(val fontScale: Float) : FontScaleConverter {
    override fun toDp(value: Float): Float {
        return value / fontScale
    }

    override fun toSp(value: Float): Float {
        return fontScale * value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinearFontScaleConverter) return false

        // compareTo makes NaN equal to NaN and 0.0 unequal to -0.0, consistent with hashCode.
        return fontScale.compareTo(other.fontScale) == 0
    }

    override fun hashCode(): Int {
        return fontScale.hashCode()
    }

    override fun toString(): String {
        return "LinearFontScaleConverter(fontScale=$fontScale)"
    }
}
