/*
 * Builds the three rows (telephony, SMS, data) of the new mix screen from the latest checkout
 * selection and the customer's service. Each checkout or service emission feeds one shared
 * LiveData, and each row's LiveData maps it through buildEntry. buildEntry checks whether the
 * group is in the checkout map. buildItem then takes the option either from the checkout or from
 * the customer's current booking. It assembles the contingent label, info bubble, colored price
 * label and per-type icon and color. Booking status lookups go to customerModel each time an item
 * is rebuilt, so rows reflect booking data as of the latest emission.
 */
package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.options.checkout.CheckoutModel
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.database.Service
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.meincongstar.shared.util.onErrorComplete
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R

import java.util.concurrent.TimeUnit

import org.threeten.bp.LocalDate

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class NewMixViewModel(
    private val context: Context,
    private val customerModel: CustomerModel,
    checkoutModel: CheckoutModel
) {

    /**
     * Cached once and used for every string lookup below.
     */
    private val resources = context.resources

    /**
     * Display data for one mix row: formatted contingent label, info bubble text, styled price
     * text (empty when there is none) and resource ids for icon and tint color.
     */
    data class NewMixItem(
        @DrawableRes val icon: Int,
        val contingent: CharSequence,
        val text: CharSequence,
        val priceText: CharSequence?,
        @ColorRes val color: Int
    )

    /**
     * Emits a (checkout map, service) pair whenever either source emits, once both have emitted at
     * least once. Work is subscribed on the io scheduler and delivered on the main thread. The
     * error is logged before onErrorComplete handles it.
     */
    private val combinedData = Observable.combineLatest(
        checkoutModel.checkoutItems,
        customerModel.getServiceObservable(),
        ::Pair
    )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            // pure logging
            Timber.e(it, "get NewMixEntryData failed!")
        }.onErrorComplete()

    /**
     * One LiveData is shared by all three row entries, so they always rebuild from the same pair.
     */
    private val combinedLiveData = combinedData.toLiveData(true)

    /**
     * The !! assumes a pair has arrived before mapping; every emission rebuilds the row from
     * scratch.
     */
    val telephonyEntry = combinedLiveData.map {
        buildEntry(OptionGroupType.TELEPHONY, it!!.first, it.second)
    }

    val smsEntry = combinedLiveData.map {
        buildEntry(OptionGroupType.SMS, it!!.first, it.second)
    }

    val dataEntry = combinedLiveData.map {
        buildEntry(OptionGroupType.DATA, it!!.first, it.second)
    }

    /**
     * A separate debounced subscription emits only after 100 ms without a new pair, so a burst of
     * changes yields one value. The result is true when at least one group is in the checkout.
     */
    val hasCheckoutItems = combinedData.debounce(100, TimeUnit.MILLISECONDS).toLiveData(true).map {
        it!!.first.isNotEmpty()
    }

    /**
     * If the group key is in the checkout map, the row describes that checked-out option as
     * resolved by customerModel.getAvailableOption. Otherwise it describes the current booking. A
     * MADEIRA presentation selects the prepaid icon and color variants.
     */
    @VisibleForTesting
    internal fun buildEntry(
        optionGroupType: OptionGroupType,
        map: Map<OptionGroupType, Option>,
        service: Service
    ): NewMixItem {
        val isMadeira = service.presentation == ServicePresentation.MADEIRA
        val groupIsBooked = map.containsKey(optionGroupType)
        return if (groupIsBooked) {
            val option = map[optionGroupType]
            // A null result here still yields a checked-out row, with placeholder contingent and a
            // price label chosen by buildPriceLabel's option == null branch.
            val availableOption = option?.let { customerModel.getAvailableOption(it) }
            buildItem(isMadeira, optionGroupType, true, availableOption)
        } else {
            buildItem(isMadeira, optionGroupType, false, null)
        }
    }

    private fun buildItem(
        isMadeira: Boolean,
        optionGroupType: OptionGroupType,
        isCheckedOut: Boolean,
        availableOption: AvailableOption?
    ): NewMixItem {

        // Checked-out rows use the checkout option; other rows fall back to the first ACTIVE or
        // ORDERED booking.
        val option = if (isCheckedOut) {
            availableOption?.option
        } else {
            findActiveBooking(optionGroupType)?.option
        }

        // Without an option, the null_string placeholder and the group's default unit keep the
        // label formattable.
        val contingent = option?.contingentAmount ?: resources.getString(R.string.null_string)
        val unit = option?.contingentUnit ?: defaultUnit(optionGroupType)

        // The same contingent and unit also feed the info bubble, so both texts stay consistent.
        val contingentText = resources.getString(R.string.current_mix_label, contingent, unit)

        val text = buildInfoBubble(isCheckedOut, optionGroupType, contingent, unit)

        // A null label (checked-out option lacking price or unit) becomes an empty string.
        // Otherwise the part before the first '/' is colored and bolded via styleText.
        val priceText = buildPriceLabel(
            optionPrice = availableOption?.price,
            optionPriceUnit = availableOption?.priceUnit,
            isCheckedOut,
            optionGroupType,
            option
        )?.let { styleText(it, colorForType(isMadeira, optionGroupType)) } ?: ""

        // Only the three mix groups are supported; any other group type throws.
        return when (optionGroupType) {
            OptionGroupType.TELEPHONY -> NewMixItem(
                icon = R.drawable.ic_phone_prepaid.variantMarsOrMadeira(isMadeira) {
                    R.drawable.ic_phone_postpaid
                },
                text = text,
                priceText = priceText,
                color = R.color.mixer_prepaid_phone_calls.variantMarsOrMadeira(isMadeira) {
                    R.color.mixer_postpaid_phone_calls
                },
                contingent = contingentText
            )
            OptionGroupType.SMS -> NewMixItem(
                icon = R.drawable.ic_sms_prepaid.variantMarsOrMadeira(isMadeira) {
                    R.drawable.ic_sms_postpaid
                },
                text = text,
                priceText = priceText,
                color = R.color.mixer_prepaid_sms.variantMarsOrMadeira(isMadeira) {
                    R.color.mixer_postpaid_sms
                },
                contingent = contingentText
            )
            OptionGroupType.DATA -> NewMixItem(
                icon = R.drawable.ic_surf_prepaid.variantMarsOrMadeira(isMadeira) {
                    R.drawable.ic_surf_postpaid
                },
                text = text,
                priceText = priceText,
                color = R.color.mixer_prepaid_data.variantMarsOrMadeira(isMadeira) {
                    R.color.mixer_postpaid_data
                },
                contingent = contingentText
            )
            else -> throw IllegalArgumentException("Unknown option group type $optionGroupType")
        }

    }

    /**
     * Returns the receiver for MADEIRA and otherwise calls provider, so the postpaid id is only
     * evaluated when needed.
     */
    private fun Int.variantMarsOrMadeira(isMadeira: Boolean, provider: () -> Int) =
        if (isMadeira) this else provider()

    /**
     * Must pick the same color ids as buildItem's color field so the price text matches the row
     * tint.
     */
    @ColorRes
    private fun colorForType(isMadeira: Boolean, optionGroupType: OptionGroupType): Int =
        when (optionGroupType) {
            OptionGroupType.TELEPHONY -> {
                if (isMadeira) R.color.mixer_prepaid_phone_calls else R.color.mixer_postpaid_phone_calls
            }
            OptionGroupType.SMS -> {
                if (isMadeira) R.color.mixer_prepaid_sms else R.color.mixer_postpaid_sms
            }
            OptionGroupType.DATA -> {
                if (isMadeira) R.color.mixer_prepaid_data else R.color.mixer_postpaid_data
            }
            else -> throw IllegalArgumentException("Unknown option group type $optionGroupType")
        }

    /**
     * Takes the first matching booking in list order; ORDERED counts, so a pending order still
     * shows its contingent.
     */
    private fun findActiveBooking(optionGroupType: OptionGroupType): BookedOption? {
        return customerModel.getBookedOptionsByGroupType(optionGroupType)
            .find { it.status in listOf(Status.ACTIVE, Status.ORDERED) }
    }

    /**
     * Only consulted for earliestChangeDate in the info bubble; ORDERED bookings are excluded
     * here.
     */
    private fun findChangeableBooking(optionGroupType: OptionGroupType): BookedOption? {
        return customerModel.getBookedOptionsByGroupType(optionGroupType)
            .find {
                it.status in listOf(
                    Status.ACTIVE,
                    Status.TERMINATION_PLACED,
                    Status.CANCELLATION_PLACED
                )
            }
    }

    /**
     * Unsupported group types throw here as well, even before buildItem's own check.
     */
    private fun defaultUnit(optionGroupType: OptionGroupType): String {
        val id = when (optionGroupType) {
            OptionGroupType.TELEPHONY -> R.string.mixer_phone_default_unit
            OptionGroupType.SMS -> R.string.mixer_sms_default_unit
            OptionGroupType.DATA -> R.string.mixer_data_default_unit
            else -> throw IllegalArgumentException("Option type $optionGroupType is not supported in current mix!")
        }
        return resources.getString(id)
    }

    /**
     * For checked-out rows there are several cases. Without an option, DATA gives an empty label
     * and other groups the group content label (possibly null). With price and unit, both are
     * formatted. Anything else returns null. Rows not in the checkout instead get a status text:
     * ordered when a change is pending, otherwise booked.
     */
    private fun buildPriceLabel(
        optionPrice: Float?,
        optionPriceUnit: String?,
        isCheckedOut: Boolean,
        optionGroupType: OptionGroupType,
        option: Option?
    ): String? {
        if (isCheckedOut) {
            if (option == null && optionGroupType == OptionGroupType.DATA) {
                return ""
            }

            if (option == null) {
                return customerModel.getOptionGroupContent(optionGroupType)?.label
            }

            if (optionPrice != null && optionPriceUnit != null) {
                return resources.getString(
                    R.string.mixer_price_and_unit,
                    optionPrice,
                    optionPriceUnit
                )
            }
        } else {
            val id = if (hasPendingChange(optionGroupType)) {
                R.string.mixer_status_ordered
            } else {
                R.string.mixer_status_booked
            }
            return resources.getString(id)
        }
        return null
    }

    /**
     * Example: "9.99 €/month" has its slash at index 7, so indices 0–6 ("9.99 € ") become colored
     * and bold. Without a slash, the whole text is styled. Both spans are EXCLUSIVE_EXCLUSIVE, so
     * text inserted at their edges is not styled.
     */
    private fun styleText(text: CharSequence, @ColorRes colorId: Int): CharSequence {
        return SpannableStringBuilder().apply {
            val indexOfSlash = text.indexOf('/').takeUnless { it == -1 } ?: text.length

            append(text)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, colorId)),
                0,
                indexOfSlash,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                indexOfSlash,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Checked-out rows and groups with a pending change get an order text. That text becomes a
     * change text carrying the date when a changeable booking has an earliestChangeDate. All other
     * rows get the fixed no-change message.
     */
    private fun buildInfoBubble(
        isCheckedOut: Boolean,
        optionGroupType: OptionGroupType,
        contingent: String,
        unit: String
    ): CharSequence {
        val changeableBooking = findChangeableBooking(optionGroupType)
        return if (isCheckedOut || hasPendingChange(optionGroupType)) {
            val earliestChangeDate: LocalDate? = changeableBooking?.earliestChangeDate
            if (earliestChangeDate == null) {
                ResourceFormatter.format(context, R.string.mixer_info_bubble_option_order, contingent, unit)
            } else {
                MixerBubbleTextStyleUtil.getStyledText(
                    context,
                    R.string.mixer_info_bubble_option_change,
                    contingent,
                    unit,
                    earliestChangeDate
                )
            }
        } else {
            resources.getString(R.string.mixer_new_mix_no_change)
        }
    }

    /**
     * A change counts as pending when any booking of the group is ORDERED or has a termination or
     * cancellation placed.
     */
    private fun hasPendingChange(optionGroupType: OptionGroupType): Boolean {
        return customerModel
            .getBookedOptionsByGroupType(optionGroupType)
            .any {
                it.status in listOf(
                    Status.ORDERED,
                    Status.TERMINATION_PLACED,
                    Status.CANCELLATION_PLACED
                )
            }
    }


}
