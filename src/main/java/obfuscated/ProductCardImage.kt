package obfuscated

/**
 * The current product card's content: the partner-card mark, the contract's contingents as
 * bullets, an optional hint and the monthly price.
 */
data class ProductCardImage(
    val hasPartnerCard: Boolean,
    val contingents: List<String>,
    val price: RecurringPriceWithCharges?,
    val hint: String? = null,
) {
    val partnerCard get() = hasPartnerCard
    val bulletItems get() = contingents
}
