package de.talvovio.meincongstar.core.network.mars.recommend

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.FootnoteDto
import de.talvovio.meincongstar.core.network.mars.link.LinkDto

/**
 * The recommendation programme of a contract: what the recommended friend and the customer get.
 */
@Keep
data class RecommendationDto(
    val title: String,
    val description: String? = null,
    val bullets: List<BulletDto> = emptyList(),
    val footnotes: List<FootnoteDto> = emptyList(),
    val shareMessage: String? = null,
    val code: String? = null,
    val links: LinksDto? = null,
    val recurringCosts: RecurringCostsDto,
    val friendZone: FriendZoneDto,
) {
    @Keep
    data class BulletDto(val description: String)

    @Keep
    data class LinksDto(val faq: LinkDto? = null)

    @Keep
    data class RecurringCostsDto(
        val recurringPrice: RecurringPriceDto,
        val bullets: List<BulletDto> = emptyList(),
    )

    @Keep
    data class RecurringPriceDto(
        val durationLabel: String? = null,
        val originalPrice: Double? = null,
        val chargedPrice: Double? = null,
    )

    /** The friend zone: the discount levels a customer reaches with each recommended friend. */
    @Keep
    data class FriendZoneDto(
        val title: String,
        val description: String,
        val teaserTitle: String,
        val discountLevels: List<DiscountLevelDto> = emptyList(),
    )

    /** One level: its discount [amount] in euro and [status] (ACTIVE, PENDING, FUTURE, INACTIVE). */
    @Keep
    data class DiscountLevelDto(
        val amount: Double,
        val title: String,
        val description: String,
        val durationLabel: String? = null,
        val status: String,
    )
}
