package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

/**
 * A price as the backend sends it: the charged price, the price before discounts, the promotions
 * that make the difference and, for prices that vary, their range.
 */
@Keep
data class PriceDto(
    var durationLabel: String? = null,
    var durationLabelFluent: String? = null,
    var chargedPrice: Double = 0.0,
    var originalPrice: Double = 0.0,
    var promotions: List<PromotionDto>? = null,
    var promotionalOffer: Boolean? = null,
    var priceRange: PriceRange? = null,
) {

    @Keep
    data class PromotionDto(
        val id: String? = null,
        val discountAmount: Double? = null,
        val description: String? = null,
        val iterations: Int? = null,
        val iterationType: String? = null,
        val iterationUnit: String? = null,
        val iterationUnitMultiplier: Int? = null,
        val iterationDescription: String? = null,
        val hidden: Boolean? = null,
        val badge: String? = null,
    )

    @Keep
    data class PriceRange(
        val minPrice: Double? = null,
        val maxPrice: Double? = null,
    )
}
