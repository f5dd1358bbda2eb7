package obfuscated

/**
 * A charge that is part of a recurring price.
 */
data class Charge(
    val title: String,
    val chargedPrice: Double,
)
