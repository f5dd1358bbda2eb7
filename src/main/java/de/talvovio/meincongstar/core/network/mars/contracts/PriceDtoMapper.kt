package de.talvovio.meincongstar.core.network.mars.contracts

import java.util.Locale
import obfuscated.Price
import obfuscated.Promotion

fun PriceDto.toPriceWithCharges(): Price {
    // Split the charged price into its integer part and its two decimal digits for display
    val cents = String.format(Locale.GERMAN, "%.2f", chargedPrice).split(",")[1]
    // Euros come from the same rounded text as the cents, so 9.995 yields "10".
    val euros = String.format(Locale.GERMAN, "%.2f", chargedPrice).split(",")[0]
    // Equal prices give a null oldPrice; otherwise originalPrice 12.0 becomes "12,00".
    val oldPrice = if (chargedPrice == originalPrice) {
        null
    } else {
        String.format(Locale.GERMAN, "%.2f", originalPrice)
    }

    return Price(
        durationLabel,
        euros,
        cents,
        chargedPrice,
        originalPrice,
        oldPrice,
        promotions?.map {
            Promotion(
                it.id,
                it.discountAmount,
                it.description,
                it.iterations,
                it.iterationType,
                it.iterationUnit,
                it.iterationUnitMultiplier,
                it.iterationDescription,
                it.hidden,
                it.badge
            )
        },
        promotionalOffer
    )
}
