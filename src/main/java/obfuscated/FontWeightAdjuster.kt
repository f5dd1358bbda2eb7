package obfuscated

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.p

/**
 * Shifts every requested font weight by [weightAdjustment], clamped to 1..1000.
 * An adjustment of 0 or Int.MAX_VALUE leaves the weight unchanged.
 */
internal class FontWeightAdjuster(
        val weightAdjustment: Int,
) : p {

    /**
     * Example: weight 700 with adjustment 400 gives 1100, clamped to 1000; with -800 it gives
     * -100, clamped to 1.
     */
    override fun a(fontWeight: FontWeight): FontWeight {
        val fontWeightAdjustment = weightAdjustment
        if (fontWeightAdjustment != 0 && fontWeightAdjustment != Int.MAX_VALUE) {
            // only coerce the font weight if an actual adjustment is going to occur
            val newFontWeight = (fontWeight.weight + fontWeightAdjustment).coerceIn(1, 1000)
            return FontWeight(newFontWeight)
        }

        return fontWeight
    }

    /**
     * Equality and hash depend only on weightAdjustment, so adjusters with the same shift are
     * interchangeable as keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeightAdjuster) return false

        if (weightAdjustment != other.weightAdjustment) return false

        return true
    }

    override fun hashCode(): Int {
        return weightAdjustment.hashCode()
    }

    override fun toString(): String {
        return "AndroidFontResolveInterceptor(fontWeightAdjustment=$weightAdjustment)"
    }
}
