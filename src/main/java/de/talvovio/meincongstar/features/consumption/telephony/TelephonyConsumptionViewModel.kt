/*
 * Turns a telephony consumption response into display state for the base consumption view model,
 * with separate mobile and fixed-line usage lines. onConsumptionResult applies the same
 * current-month check in the clock's zone. It then chooses a presentation from the two allowances:
 * a limited mobile allowance first, then a fixed-line flat rate, then a mobile flat rate, and
 * otherwise a plain count. showTelephonyUsage then fills the per-line texts, the estimate, the
 * info text and the last-usage line. resetValues extends the base reset to clear the two extra
 * LiveData fields.
 */
package de.talvovio.meincongstar.features.consumption.telephony

import android.app.Application
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.meincongstar.features.consumption.ConsumptionModel
import de.talvovio.meincongstar.features.consumption.TelephonyServiceConsumptionViewModel
import de.talvovio.meincongstar.features.consumption.mars.Allowance
import de.talvovio.meincongstar.features.consumption.mars.AllowanceType
import de.talvovio.meincongstar.features.consumption.mars.AllowanceType.FLATRATE
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import org.threeten.bp.ZonedDateTime

class TelephonyConsumptionViewModel @ViewModelInject constructor(
        application: Application,
        consumptionModel: ConsumptionModel,
        contractModel: ContractModel,
        clock: Clock
) : TelephonyServiceConsumptionViewModel(application, consumptionModel, contractModel, clock) {

    private val iconResId = R.drawable.ic_consumption_telephony
    private val titleResId = R.string.minutes_consumption
    private val usageResId = R.string.consumption_minutes_usage
    private val flatRateResId = R.string.consumption_minutes_flat_rate
    private val volumeResId = R.string.consumption_telephony_volume

    /**
     * Formatted mobile minutes, set by showTelephonyUsage and cleared to null by resetValues.
     */
    val mobileUsageText = MutableLiveData<CharSequence?>(null)
    /**
     * Formatted fixed-line minutes, either as flat-rate or usage text, and cleared to null by
     * resetValues.
     */
    val fixedLineUsageText = MutableLiveData<CharSequence?>(null)

    override fun getPrimaryStringResId() = iconResId
    override fun getSecondaryStringResId() = titleResId
    override fun getFlatRateStringResId() = flatRateResId
    override fun getVolumeWithInitialStringResId() = volumeResId
    override fun getVolumeStringResId() = usageResId

    override fun onConsumptionResult(resultWithMetadata: Resource<ConsumptionResponse>) {
        // This throws if the response or its body is null.
        val telephonyConsumption = resultWithMetadata.response!!.body()!!.telephonyConsumption

        // Converting to the clock's zone keeps the month and year comparison consistent with now.
        val convertSameZone = telephonyConsumption.lastUpdated.withZoneSameInstant(clock.zone)
        val now = ZonedDateTime.now(clock)
        val sameMonth = convertSameZone.month == now.month && convertSameZone.year == now.year

        if (telephonyConsumption.isAllowed && sameMonth) {
            val allowanceFixedLine = telephonyConsumption.allowanceFixedLine
            val allowanceMobile = telephonyConsumption.allowanceMobile
            val minutesUsedMobile = telephonyConsumption.minutesUsedMobile
            val minutesUsedFixedLine = telephonyConsumption.minutesUsedFixedLine
            val minutesUsed = telephonyConsumption.minutesUsed

            when {

                // A limited mobile allowance with a positive limit wins over every flat-rate case
                // below. A limit of 0 falls through.
                allowanceMobile.type === AllowanceType.LIMITED && allowanceMobile.limit > 0 -> {
                    applyMobileAllowance(allowanceFixedLine, allowanceMobile, minutesUsedMobile, minutesUsed)
                }

                // When fixed-line calls are a flat rate but mobile calls are not, only mobile
                // minutes are counted.
                allowanceFixedLine.type === FLATRATE && allowanceMobile.type !== FLATRATE -> showConsumption(minutesUsedMobile)

                // A mobile flat rate shows the total minutes as flat-rate usage.
                allowanceMobile.type === FLATRATE -> showConsumptionWithFlatRate(minutesUsed, true)

                else -> showConsumption(minutesUsed)
            }

            showTelephonyUsage(
                    minutesUsedMobile,
                    minutesUsedFixedLine,
                    telephonyConsumption.lastUpdated,
                    telephonyConsumption.estimatedTotal,
                    allowanceFixedLine.type == FLATRATE
            )
        }
    }

    private fun applyMobileAllowance(allowanceFixedLine: Allowance, allowanceMobile: Allowance, minutesUsedMobile: Int, minutesUsed: Int) {
        // With a fixed-line flat rate only mobile minutes count against the limit. For example, 40
        // mobile out of 70 total gives 40 against a limit of 100, and without the flat rate the
        // same values give 70.
        val consumption = if (allowanceFixedLine.type === FLATRATE) minutesUsedMobile else minutesUsed
        showConsumptionWithVolume(consumption, allowanceMobile.limit)
        setVolumes(allowanceMobile.limit, consumption)
    }

    fun showTelephonyUsage(
            minutesMobileSent: Int,
            minutesFixedLineSent: Int,
            lastUsage: ZonedDateTime,
            estimatedUsage: Int,
            fixedLineFlatrate: Boolean
    ) {
        // The mobile minutes are passed as a string, while the estimate below is passed to the
        // same template as an Int.
        mobileUsageText.value = ResourceFormatter.format(application, R.string.consumption_telephony_usage_details, minutesMobileSent.toString())
        fixedLineUsageText.value = formatFixedLineUsage(minutesFixedLineSent, fixedLineFlatrate)
        consumptionInfo.value = ResourceFormatter.format(application, R.string.consumption_telephony_usage_details, estimatedUsage)

        // The no-usage text is chosen only when both the mobile and the fixed-line counts are zero
        // or below.
        showInfoText(
                if (minutesMobileSent <= 0 && minutesFixedLineSent <= 0)
                    R.string.consumption_without_usage_info_text
                else
                    R.string.consumption_with_usage_info_text
        )

        // limitText is only written when either line has usage, so otherwise it keeps its current
        // value.
        if (minutesMobileSent > 0 || minutesFixedLineSent > 0) {
            limitText.value = ResourceFormatter.format(application, R.string.consumption_last_usage, DateFormatter.format(lastUsage))
        }
    }

    protected fun formatFixedLineUsage(consumption: Int, flatRate: Boolean): CharSequence {
        // The minute templates are shared with the flat-rate and usage getters.
        val stringResTemplate: Int = if (flatRate) R.string.consumption_minutes_flat_rate else R.string.consumption_minutes_usage

        return ResourceFormatter.format(application, stringResTemplate, consumption)
    }

    override fun resetValues() {
        // The base reset runs first, then the two fields this class adds are cleared.
        super.resetValues()
        mobileUsageText.value = null
        fixedLineUsageText.value = null
    }
}
