package obfuscated

/** The current discount explanation: the current tariff, its price and what makes it up. */
data class CurrentDiscountUiState(
    val price: FormattedPrice,
    val tariff: String,
    val bullets: List<String>,
)

/**
 * The friend zone explanation: its levels, title and description, and the width of a level card
 * as measured on the recommendation screen (null: the default size).
 */
data class FriendZoneUiState(
    val discountLevels: List<RecommendationData.FriendZone.DiscountLevel>,
    val title: String,
    val description: String,
    val cardWidth: Float?,
)
