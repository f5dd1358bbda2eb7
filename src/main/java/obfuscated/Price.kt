package obfuscated

/**
 * A price prepared for display: the euros and the two cent digits apart, the former price when it
 * differs.
 */
data class Price(
    val durationLabel: String?,
    val euros: String,
    val cents: String,
    val chargedPrice: Double,
    val originalPrice: Double,
    val oldPrice: String?,
    val promotions: List<Promotion>?,
    val promotionalOffer: Boolean?,
)
