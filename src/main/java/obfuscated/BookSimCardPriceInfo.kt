package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The price of an extra SIM card that the booking overview hands to the checkout; [footnote] is
 * the address of the price list (null: no price list).
 */
@Parcelize
data class BookSimCardPriceInfo(
    val price: Price,
    val footnote: String?,
) : Parcelable {

    /** The monthly price in euros and cents, e.g. "4" and "99", and the one-time setup fee. */
    @Parcelize
    data class Price(
        val euros: String,
        val cents: String,
        val strikeThroughPrice: String?,
        val priceSuffix: String,
        val priceHint: String,
        val setupFee: Double?,
    ) : Parcelable
}

/** The footnotes of a price. */
object FootNotes {
    @Parcelize
    data class FootNote(val title: String, val text: String) : Parcelable
}
