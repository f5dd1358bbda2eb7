package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the recommendation screen shows: the programme's headline, text and bullets, the code and
 * its share text, the friend zone's teaser and its three discount levels around the reached one,
 * the current tariff price, and the loading or error state.
 */
data class RecommendationState(
    val headline: String,
    val subline: String,
    val paragraphs: List<String>,
    val shareMessage: String?,
    val friendZoneCode: String?,
    val friendZoneTeaser: String,
    val discounts: List<RecommendationData.FriendZone.DiscountLevel>,
    val comingSoonPrice: FormattedPrice,
    val progress: DialogState,
)
