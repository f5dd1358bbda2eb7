/*
 * A price for a duration label, with original and charged amounts, each optional.
 */
package obfuscated

data class RecurringPrice(
    val durationLabel: String?,
    val originalPrice: Double?,
    val chargedPrice: Double?
)
