/*
 * Holds four tag strings for one option plus a fixed optionLabel. It provides value equality,
 * hashing and a toString listing every field.
 */
package obfuscated

class SelectionBoxDurationTestTags(
    val optionRadio: String,
    val optionName: String,
    val optionPrice: String,
    val optionMonthlyCosts: String
) {
    /**
     * This field is not a constructor parameter and always holds the same value, so it never tells
     * two instances apart in equals or hashCode.
     */
    val optionLabel: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionBoxDurationTestTags) return false

        val arrow = other

        if (optionLabel != arrow.optionLabel) return false
        if (optionRadio != arrow.optionRadio) return false
        if (optionName != arrow.optionName) return false
        if (optionPrice != arrow.optionPrice) return false
        if (optionMonthlyCosts != arrow.optionMonthlyCosts) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold in field order, starting from optionLabel. Reordering these
        // lines changes every hash but not equality.
        var result = optionLabel.hashCode()
        result = 31 * result + optionRadio.hashCode()
        result = 31 * result + optionName.hashCode()
        result = 31 * result + optionPrice.hashCode()
        result = 31 * result + optionMonthlyCosts.hashCode()
        return result
    }

    override fun toString(): String {
        return "SelectionBoxDurationTestTags(optionLabel=$optionLabel, optionRadio=$optionRadio, optionName=$optionName, optionPrice=$optionPrice, optionMonthlyCosts=$optionMonthlyCosts)"
    }
}
