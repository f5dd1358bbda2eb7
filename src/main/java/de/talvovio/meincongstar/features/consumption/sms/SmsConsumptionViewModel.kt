/*
 * Turns an SMS consumption response into the display state of the base telephony consumption view
 * model. onConsumptionResult first checks that the data is allowed and was updated in the current
 * month in the clock's zone. It then picks a flat-rate, limited or plain presentation through the
 * base show methods. After that, showSmsUsage fills in the estimate, the info text and the
 * last-usage line. The overridden getters hand this class's resource ids to the base class.
 */
package de.talvovio.meincongstar.features.consumption.sms

import android.app.Application
import de.talvovio.injection.ViewModelInject
import de.talvovio.meincongstar.features.consumption.ConsumptionModel
import de.talvovio.meincongstar.features.consumption.TelephonyServiceConsumptionViewModel
import de.talvovio.meincongstar.features.consumption.mars.AllowanceType
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import org.threeten.bp.ZonedDateTime

class SmsConsumptionViewModel @ViewModelInject constructor(
        application: Application,
        consumptionModel: ConsumptionModel,
        contractModel: ContractModel,
        clock: Clock
) : TelephonyServiceConsumptionViewModel(application, consumptionModel, contractModel, clock) {

    private val iconResId = R.drawable.ic_consumption_sms
    private val titleResId = R.string.consumption_sms_title
    private val usageResId = R.string.consumption_sms_usage
    private val flatRateResId = R.string.consumption_sms_flat_rate
    private val volumeResId = R.string.consumption_sms_volume

    override fun getPrimaryStringResId() = iconResId
    override fun getSecondaryStringResId() = titleResId
    override fun getFlatRateStringResId() = flatRateResId
    override fun getVolumeWithInitialStringResId() = volumeResId
    override fun getVolumeStringResId() = usageResId

    override fun onConsumptionResult(resultWithMetadata: Resource<ConsumptionResponse>) {
        // Both the response and its body must be non-null, since the !! operators throw otherwise.
        val smsConsumption = resultWithMetadata.response!!.body()!!.smsConsumption

        // The timestamp is moved into the clock's zone so that its month matches the month of now.
        // An instant late on a month's last evening in UTC can already fall in the next month east
        // of UTC.
        val convertSameZone = smsConsumption.lastUpdated.withZoneSameInstant(clock.zone)
        // The month and year are compared here.
        val now = ZonedDateTime.now(clock)
        // The year is checked too, so the same month of an earlier year counts as stale.
        val sameMonth = convertSameZone.month == now.month && convertSameZone.year == now.year
        // When SMS are not allowed or the data is stale, this method shows nothing.
        if (smsConsumption.isAllowed && sameMonth) {
            when {
                // FLATRATE is tested first, so a flat-rate allowance ignores its limit.
                // allowanceSms must be non-null once this branch is reached.
                smsConsumption.allowanceSms!!.type === AllowanceType.FLATRATE -> showConsumptionWithFlatRate(smsConsumption.smsSent, true)

                // A LIMITED allowance with limit 0 falls through to the plain count in the else
                // branch.
                smsConsumption.allowanceSms!!.limit > 0 && smsConsumption.allowanceSms!!.type === AllowanceType.LIMITED -> {
                    showConsumptionWithVolume(smsConsumption.smsSent, smsConsumption.allowanceSms!!.limit)
                    // The limit comes first and the sent count second. For example, limit 100 with
                    // 30 sent gives setVolumes(100, 30).
                    setVolumes(smsConsumption.allowanceSms!!.limit, smsConsumption.smsSent)
                }

                else -> showConsumption(smsConsumption.smsSent)
            }

            // This runs after every branch of the when above.
            showSmsUsage(smsConsumption.smsSent, smsConsumption.lastUpdated, smsConsumption.estimatedTotal)
        }
    }

    fun showSmsUsage(smsSent: Int, lastUsage: ZonedDateTime, estimatedUsage: Int) {
        // The estimate is set even when nothing has been sent.
        consumptionInfo.value = ResourceFormatter.format(application, R.string.consumption_sms_estimated_usage, estimatedUsage)

        showInfoText(
                if (smsSent > 0)
                    R.string.consumption_with_usage_info_text
                else
                    R.string.consumption_without_usage_info_text
        )

        // limitText is only written when at least one SMS was sent, so a zero count leaves its
        // current value untouched.
        if (smsSent > 0) {
            limitText.value = ResourceFormatter.format(application, R.string.consumption_last_usage, DateFormatter.format(lastUsage))
        }
    }
}
