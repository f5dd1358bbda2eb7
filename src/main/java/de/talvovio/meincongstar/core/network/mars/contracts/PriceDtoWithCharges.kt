/*
 * Holds a priced offer: duration labels, charged and original amounts, promotions, price range and
 * an optional list of charges, reusing PriceDto's nested types.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

@Keep
data class PriceDtoWithCharges(
    var durationLabel: String? = null,
    var durationLabelFluent: String? = null,
    var chargedPrice: Double = 0.0,
    var originalPrice: Double = 0.0,
    var promotions: List<PriceDto.PromotionDto>? = null,
    var promotionalOffer: Boolean? = null,
    var priceRange: PriceDto.PriceRange? = null,
    var optionsWithCharge: Boolean? = null,
    var charges: List<ChargeDto>? = null
) {

    /**
     * Each charge needs a title; its amount defaults to 0.0 when absent.
     */
    @Keep
    data class ChargeDto(
        var title: String,
        var chargedPrice: Double = 0.0
    )
}
