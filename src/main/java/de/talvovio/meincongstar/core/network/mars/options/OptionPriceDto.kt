package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.contracts.PriceDto

/**
 * The recurring price of a bookable option, with the promotions that lower it.
 */
@Keep
data class OptionPriceDto(
    val durationLabel: String? = null,
    val originalPrice: Double? = null,
    val chargedPrice: Double? = null,
    val promotionalOffer: Boolean? = null,
    val promotions: List<PriceDto.PromotionDto>? = null,
)
