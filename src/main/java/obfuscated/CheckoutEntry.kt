package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import java.time.LocalDate
import kotlinx.parcelize.Parcelize

/**
 * What the options screen hands the option checkout ("checkoutData"): the option to order, the
 * price of the order and the address of its product information sheet, if any.
 */
@Parcelize
data class CheckoutEntry(
    val orderEntry: OptionOrderEntry,
    val orderValue: Double,
    val pibUrl: String? = null,
) : Parcelable

/**
 * The option of a checkout: the option, its group, its features as an HTML list, and the booked
 * option it replaces (its name, product id and the date from which it can be changed).
 */
@Parcelize
data class OptionOrderEntry(
    val availableOption: AvailableOption,
    val groupType: OptionGroupType?,
    val description: String?,
    val date: LocalDate?,
    val info: String?,
    val predecessorId: String?,
    val discounts: List<DiscountItem>?,
    val oldProductId: String?,
) : Parcelable {
    /** The name of the booked option this one replaces. */
    val oldProductName: String? get() = info
}
