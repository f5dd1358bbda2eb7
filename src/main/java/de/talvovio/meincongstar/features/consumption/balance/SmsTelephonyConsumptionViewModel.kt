/*
 * Turns the SMS part of a BalanceDto into card state for an SMS consumption card, using the
 * observable fields and helpers of SmsTelephonyConsumptionBaseViewModel. showBalance is the entry
 * point. It returns early when there is no SMS block and sends prepaid pay-per-unit contracts and
 * stale data to the fixed-product or error state. Otherwise it sets the last-update and date hints
 * and picks a renderer by the contingent type. showFlatrateSms draws a full flat-rate card, while
 * updateSmsConsumption works out the SMS left from the included limit, and both end by writing
 * errorHint.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardType
import de.talvovio.penny.R

import de.talvovio.meincongstar.core.network.mars.balance.BalanceDto
import java.time.Clock
import java.time.YearMonth
import java.time.ZonedDateTime
import javax.inject.Inject

import obfuscated.CardContentData
import obfuscated.CardErrorData
import obfuscated.MobileConnectionRepository

/**
 * Abstract, so a concrete subclass supplies any base members still open; every constructor
 * argument is passed unchanged to the base view model.
 */
abstract class SmsTelephonyConsumptionViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    resources: Resources,
    balanceRepository: BalanceRepository,
    clock: Clock,
    mobileConnection: MobileConnectionRepository,
    navController: NavController,
    skeletonHandler: SkeletonHandler
) : SmsTelephonyConsumptionBaseViewModel(
    selectedContractRepository,
    resources,
    balanceRepository,
    clock,
    mobileConnection,
    navController,
    skeletonHandler
) {
    /**
     * Both identity overrides are final, so subclasses always report an SMS card named with the
     * SMS title string.
     */
    final override fun cardType(): SmsTelephonyCardType = SmsTelephonyCardType.SMS
    final override fun productName(): String = resources.getString(R.string.consumption_sms_title)

    /**
     * Picks one of four layouts from consumed and limit, where hasAllowance carries the
     * contingent's exhausted flag. Example with limit 100: consumed 30 gives "70" left and
     * normalisedLeft 0.7. Consumed 120 gives "0" left, and normalisedLeft -0.2 is raised to 0.
     */
    open fun updateSmsConsumption(
        consumed: Int?,
        limit: Int,
        hasAllowance: Boolean,
        hasFlatrate: Boolean,
        isPayPerUnit: Boolean
    ) {
        val resource = R.string.consumption_sms_label

        // Exhausted contingent with no usage figure: the card shows zero left and puts the whole
        // limit in the footer as the used value.
        if(consumed == null && limit > 0 && hasAllowance) {
            cardInfo.value = CardContentData(
                volumeLeftFormatted = "0",
                titleFragment = resources.getString(R.string.consumption_sms_title),
                normalisedLeft = 0F,
                useAllowanceBarChart = false,
                footerUsedValue = resources.getString(
                    R.string.consumption_sms_value,
                    limit
                ),
                footerUsedType = resource
            )
            lastError.value = resources.getString(
                R.string.consumption_sms_remaining_description_value,
                limit
            )
        }
        else if (consumed == null) {
            // No usage figure and no exhausted limit: the card falls back to the fixed-product
            // state, with data marked as missing.
            skeletonHandler.hasData.value = false
            resetState()
            showFixedProductState()
        }

        else if (consumed != null && limit > 0) {
            var consumedLeft = limit - consumed
            if (consumedLeft < 0) consumedLeft = 0
            cardInfo.value = CardContentData(
                volumeLeftFormatted = consumedLeft.toString(),
                titleFragment = resources.getString(R.string.consumption_sms_title),
                normalisedLeft = (((limit - consumed).toFloat()) / limit).coerceAtLeast(0F),
                useAllowanceBarChart = false,
                footerUsedValue = resources.getString(
                    R.string.consumption_sms_value,
                    consumed
                ),
                footerUsedType = resource
            )
            lastError.value =
                resources.getString(R.string.consumption_sms_remaining_description_value, limit)
        }

        else if (consumed != null) {
            // A limit of 0 or below, which is what showBalance passes when included is missing,
            // shows only the consumed count, with no bar fraction.
            cardInfo.value = CardContentData(
                volumeLeftFormatted = consumed.toString(),
                titleFragment = resources.getString(R.string.consumption_sms_title),
                normalisedLeft = null
            )
            lastError.value = resources.getString(R.string.consumption_sms_sent)

        }

        // Runs after every branch, including the fallback one after resetState; hasFlatrate is
        // passed as showLastUpdate and isPayPerUnit as hasConnection.
        errorHint.value = errorHint(
            showLastUpdate = hasFlatrate,
            hasConnection = isPayPerUnit
        )
    }

    /**
     * Flat-rate card: a full bar (normalisedLeft 1) with the flat label. The footer value and its
     * label are set only when a used count exists, and both are null otherwise.
     */
    open fun showFlatrateSms(
        consumed: Int?,
        hasFlatrate: Boolean,
        isPayPerUnit: Boolean
    ) {
        cardInfo.value = CardContentData(
            volumeLeftFormatted = resources.getString(R.string.consumption_telephony_sms_flat),
            titleFragment = null,
            normalisedLeft = 1F,
            useAllowanceBarChart = true,
            footerUsedValue = consumed?.let {
                resources.getString(
                    R.string.consumption_sms_value,
                    it
                )
            },
            footerUsedType = if (consumed != null) R.string.consumption_sms_label else null

        )
        errorHint.value = errorHint(
            showLastUpdate = hasFlatrate,
            hasConnection = isPayPerUnit
        )
    }

    /**
     * The prepaid pay-per-unit check runs before the month check, so such contracts never reach
     * the error section, even with stale data. A null SMS block returns without touching any
     * state.
     */
    final override fun showBalance(param: BalanceDto, isPrePaid: Boolean) {
        val smsConsumption = param.smsConsumption ?: return
        val details = smsConsumption.contingent
        val type = details?.type
        val limit = details?.included ?: 0

        // The month and year are compared, in the clock's zone.
        val currentMonth =
            YearMonth.from(smsConsumption.lastUpdated.withZoneSameInstant(clock.zone)) == YearMonth.from(ZonedDateTime.now(clock))

        // A prepaid contract with a pay-per-unit contingent shows the fixed-product state instead
        // of a consumption card.
        if (contractProductType.value == ProductType.PRE_PAID && details?.type == "PAY_PER_UNIT") {
            resetState()
            showFixedProductState()
            skeletonHandler.hasData.value = false
            return
        }

        // Data last updated in any other month is not shown: the card is hidden, and the generic
        // error title and subtitle are set.
        if (!currentMonth) {
            resetState()
            showFixedProductState()

            // Switch to error section.
            showCard.value = false
            errorMessage.value = CardErrorData(
                resources.getString(R.string.telephony_sms_consumption_generic_error_title),
                resources.getString(R.string.telephony_sms_consumption_generic_error_subtitle)
            )
            skeletonHandler.hasData.value = false
            return
        }
        // From here on data is shown. A type other than FLATRATE, CONTINGENT or PAY_PER_UNIT,
        // including null, leaves cardInfo as it was, while lastUpdate and balanceHint are still
        // set.
        skeletonHandler.hasData.value = true
        val hasAllowance = details?.exhausted ?: false
        val value = smsConsumption.estimated
        // estimated goes through toInt(); a result of 0 shows the hyphen string, and a null
        // estimate clears lastUpdate.
        lastUpdate.value = value?.let {
            if (it.toInt() == 0) resources.getString(R.string.consumption_telephony_estimated_hyphen)
            else resources.getString(R.string.consumption_sms_value, it.toInt())
        }
        val balanceInfo = buildDateInformation(param)
        balanceHint.value = balanceInfo

        // Fixed to false, so this showBalance always passes showLastUpdate = false to errorHint.
        val hasFlatrate = false
        when (type) {
            "FLATRATE" -> {
                showFlatrateSms(
                    consumed = smsConsumption.used,
                    hasFlatrate = hasFlatrate,
                    isPayPerUnit = isPrePaid
                )
            }

            "CONTINGENT", "PAY_PER_UNIT" -> {
                updateSmsConsumption(
                    consumed = smsConsumption.used,
                    limit = limit,
                    hasAllowance = hasAllowance,
                    hasFlatrate = hasFlatrate,
                    isPayPerUnit = isPrePaid
                )
            }
        }
    }
}
