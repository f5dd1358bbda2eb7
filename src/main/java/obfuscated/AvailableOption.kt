package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.features.options.mars.AvailableOptionState
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import kotlinx.parcelize.Parcelize

/** An option of a group that can be booked (or shown as not bookable), with its price and promotions. */
@Parcelize
data class AvailableOption(
    val productId: String,
    val title: String,
    val type: OptionGroupType,
    val tariffOptionLegalInfoBulletPoints: List<String>,
    val isSalesStopped: Boolean,
    val discounts: List<DiscountItem>,
    val promotionalOffer: Boolean?,
    val predecessorId: String?,
    val price: String?,
    val originalPriceInEuroCent: Double?,
    val chargedPriceInEuroCent: Double?,
    val toggleState: AvailableOptionState,
    val promotions: List<OptionItem>,
) : Parcelable
