package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A price prepared for display: the euros and the two cent digits apart, the former price when it
 * differs.
 */
@Parcelize
data class Price(
    val durationLabel: String?,
    val euros: String,
    val cents: String,
    val chargedPrice: Double,
    val originalPrice: Double,
    val oldPrice: String?,
    val promotions: List<Promotion>?,
    val promotionalOffer: Boolean?,
    /** Shown after the amount (e.g. a marker of the price's kind); none for the prices read so far. */
    val suffix: String = "",
    /** The charges the price is made of, when the backend names them. */
    val charges: List<PriceChargeDto>? = null,
) : Parcelable {
    // the names the product change's total price reads
    val label: String? get() = durationLabel
    val amount: Double get() = chargedPrice
    val options: List<Promotion>? get() = promotions
    /** The amount charged, under the name the product change's configurator reads it. */
    val monthlyPrice: Double get() = chargedPrice
}
