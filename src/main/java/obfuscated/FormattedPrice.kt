package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.shared.util.PriceFormatter
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/**
 * A price as the recommendation screens show it: the whole euros ([totalAmount]), the full
 * formatted price (e.g. "4,99 €") and its duration label (e.g. "monatlich").
 */
@Parcelize
data class FormattedPrice(
    val totalAmount: String = "",
    val formattedFullPrice: String = "",
    val durationLabel: String? = null,
) : Parcelable {
    /** The euros of [formattedFullPrice] ("4" of "4,99 €"). */
    val euros: String get() = formattedFullPrice.substringBefore(",").substringBefore(" ")

    /** The cents of [formattedFullPrice] ("99" of "4,99 €"), empty without a fraction. */
    val cents: String get() = formattedFullPrice.substringAfter(",", "").substringBefore(" ")
}

/**
 * The charged price of [recurringPrice] (the original price without one), with [durationLabel]
 * or else the price's own duration label.
 */
fun formatPrice(durationLabel: String?, recurringPrice: RecurringPrice): FormattedPrice {
    val amount = BigDecimal.valueOf(recurringPrice.chargedPrice ?: recurringPrice.originalPrice ?: 0.0)
    return FormattedPrice(
        totalAmount = amount.toInt().toString(),
        formattedFullPrice = PriceFormatter.formatPrice(amount),
        durationLabel = durationLabel ?: recurringPrice.durationLabel,
    )
}
