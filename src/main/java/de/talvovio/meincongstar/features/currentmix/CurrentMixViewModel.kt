/*
 * Merges the customer's service and booked active options into one stream and turns it into
 * LiveData. The stream yields a prepaid flag and the option list. Three derived LiveData values
 * look up the option for telephony, SMS and data. Each one builds a MixItem whose icon, colour and
 * formatted label depend on that prepaid flag. A stream error is logged and replaced by null,
 * which the lookups treat like postpaid with no options.
 */
package de.talvovio.meincongstar.features.currentmix

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class CurrentMixViewModel @ViewModelInject constructor(
    private val resources: Resources,
    model: CustomerModel
) : ViewModel() {

    /**
     * combineLatest emits only after both sources have emitted, then again whenever either one
     * emits. distinctUntilChanged drops a Pair equal to the previous one, compared component by
     * component. The upstream work runs on the io scheduler, while the mapping and the LiveData
     * updates run on the main thread.
     */
    private val data: RXLiveData<CurrentMixData?> =
        Observable.combineLatest(
            model.getServiceObservable(),
            model.getBookedActiveOptionsObservable(),
            ::Pair
        )
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // A MADEIRA service is a prepaid mixer
                CurrentMixData(
                    it.first.presentation == ServicePresentation.MADEIRA,
                    it.second.map { bookedOption -> bookedOption.option }
                )
            }
            .doOnError { Timber.e(it, "Couldn't get data for current mix values") }
            // On failure emit null so that the current mix is hidden
            .onErrorReturn { null }
            .toLiveData(true)

    /**
     * A null value, as emitted after an error, maps to false.
     */
    val isPrepaidMixer: LiveData<Boolean> = data.map { it?.isPrepaid ?: false }

    val phoneContingent: LiveData<MixItem?> = data.map { item ->
        findMixItem(item, OptionGroupType.TELEPHONY)
    }

    val smsContingent: LiveData<MixItem?> = data.map { item ->
        findMixItem(item, OptionGroupType.SMS)
    }

    val dataContingent: LiveData<MixItem?> = data.map { item ->
        findMixItem(item, OptionGroupType.DATA)
    }

    /**
     * @return [OptionGroupType.TELEPHONY] -> ic_phone_*, "text", color_id,<br></br>
     * [OptionGroupType.SMS] -> ic_sms_*, "text", color_id,<br></br>
     * [OptionGroupType.DATA] -> ic_surf_*, "text", color_id,<br></br>
     * null for any other group type
     */
    private fun createMixItem(
        isPrepaid: Boolean,
        optionGroupType: OptionGroupType,
        option: Option?
    ): MixItem? {

        val string: String
        // For example, if no SMS option is booked, the label uses the null_string amount and the
        // mixer_sms_default_unit unit, both formatted through current_mix_label.
        val amount = option?.contingentAmount ?: resources.getString(R.string.null_string)
        val unit = option?.contingentUnit ?: defaultUnitFor(optionGroupType)

        string = resources.getString(
            R.string.current_mix_label,
            amount,
            unit
        )

        // Both icon and colour switch on isPrepaid. This method is called only from findMixItem,
        // with TELEPHONY, SMS or DATA, so the else branch is not reached from this class.
        when (optionGroupType) {
            OptionGroupType.TELEPHONY -> return MixItem(
                if (isPrepaid) R.drawable.ic_phone_prepaid else R.drawable.ic_phone_postpaid,
                string,
                if (isPrepaid) R.color.mixer_prepaid_phone_calls else R.color.mixer_postpaid_phone_calls
            )
            OptionGroupType.SMS -> return MixItem(
                if (isPrepaid) R.drawable.ic_sms_prepaid else R.drawable.ic_sms_postpaid,
                string,
                if (isPrepaid) R.color.mixer_prepaid_sms else R.color.mixer_postpaid_sms
            )
            OptionGroupType.DATA -> return MixItem(
                if (isPrepaid) R.drawable.ic_surf_prepaid else R.drawable.ic_surf_postpaid,
                string,
                if (isPrepaid) R.color.mixer_prepaid_data else R.color.mixer_postpaid_data
            )
            else -> return null
        }

    }

    /**
     * This is evaluated only when the option is missing or has no contingentUnit. Any group other
     * than the three supported ones throws here, before createMixItem's else branch could return
     * null.
     */
    private fun defaultUnitFor(optionGroupType: OptionGroupType): String {
        when (optionGroupType) {
            OptionGroupType.TELEPHONY -> return resources.getString(R.string.mixer_phone_default_unit)
            OptionGroupType.SMS -> return resources.getString(R.string.mixer_sms_default_unit)
            OptionGroupType.DATA -> return resources.getString(R.string.mixer_data_default_unit)
            else -> throw IllegalArgumentException("Option type $optionGroupType is not supported in current mix!")
        }
    }

    /**
     *
     * @return A [MixItem] containing the drawable id, string and color id
     * <br></br> Uses default amount and unit if no matching option is found
     */
    private fun findMixItem(
        item: CurrentMixData?,
        groupType: OptionGroupType
    ): MixItem? {

        // Null data counts as postpaid, so a MixItem is still built with the postpaid icon, colour
        // and default label.
        val isPrepaid = item?.isPrepaid ?: false

        // find returns the first matching option in list order, so later duplicates of the same
        // group are ignored. Null entries never match, because their safe-call groupType is null.
        val option = item?.options?.find { option -> option?.groupType == groupType }

        return createMixItem(isPrepaid, groupType, option)
    }

    /**
     * Holds all data that we need to display current mix.
     */
    private data class CurrentMixData(
        val isPrepaid: Boolean,
        val options: List<Option?>
    )

    /**
     * icon and color are resource ids, and text is the already formatted amount and unit label.
     */
    data class MixItem(@DrawableRes val icon: Int, val text: String, @ColorRes val color: Int)
}
