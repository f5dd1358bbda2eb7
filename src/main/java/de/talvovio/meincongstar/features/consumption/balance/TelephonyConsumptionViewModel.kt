/*
 * Turns the telephony part of a BalanceDto into card state for the telephony consumption card, on
 * the same base view model and fields as the SMS variant. showBalance returns early when the
 * telephony block is missing. It sends prepaid pay-per-unit contracts to the fixed-product state
 * and data from another month to the error section. Otherwise it sets lastUpdate and balanceHint
 * and then branches on mobileContingent's type. showFlatrateTelephony draws a full flat-rate bar
 * and updateTelephonyConsumption computes the units left from the included amount; both finish by
 * writing errorHint.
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
 * Abstract; every constructor argument goes unchanged to SmsTelephonyConsumptionBaseViewModel.
 */
abstract class TelephonyConsumptionViewModel @Inject constructor(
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
     * Final identity overrides: the card type is always TELEPHONY, and the name is the telephony
     * title string.
     */
    final override fun cardType(): SmsTelephonyCardType = SmsTelephonyCardType.TELEPHONY
    final override fun productName(): String = resources.getString(R.string.consumption_telephony_title)

    /**
     * Unlike the SMS variant, the exhausted flag (hasAllowance) is checked first, whatever
     * consumed is. limit is nullable but read with !!, and showBalance always passes a non-null
     * value, using 0 when included is missing.
     */
    open fun updateTelephonyConsumption(
        consumed: Int?,
        limit: Int?,
        hasAllowance: Boolean,
        hasFlatrate: Boolean,
        isPayPerUnit: Boolean
    ) {
        val resourceLabel = R.string.consumption_telephony_label
        // Exhausted: the card shows zero left, and the footer shows consumed if it is known,
        // otherwise the limit. Example: limit 60 and consumed null give footer value 60 and the
        // remaining-description text with 60. A limit of 0 picks the generic description instead.
        if (hasAllowance) {
            cardInfo.value = CardContentData(
                volumeLeftFormatted = "0",
                titleFragment = resources.getString(R.string.consumption_telephony_volume_unit),
                normalisedLeft = 0F,
                useAllowanceBarChart = false,
                footerUsedValue = consumed?.let {
                    resources.getString(R.string.consumption_telephony_value, it)
                } ?: run {
                    resources.getString(R.string.consumption_telephony_value, limit)
                },
                footerUsedType = resourceLabel
            )
            lastError.value = if (limit!! > 0) {
                resources.getString(R.string.consumption_telephony_remaining_description_value, limit)
            } else {
                resources.getString(R.string.consumption_telephony_sms_remaining_description)
            }
        }
        else if (consumed == null) {
            // Not exhausted and no usage figure: the card shows the fixed-product state with data
            // flagged as missing, and errorHint is still written afterwards.
            resetState()
            showFixedProductState()
            skeletonHandler.hasData.value = false
        }

        else if (limit!! > 0) {
            // Example: limit 100 and consumed 130 give -30, clamped to 0, and normalisedLeft -0.3,
            // raised to 0. Consumed 25 gives "75" and 0.75.
            var consumedLeft = limit - consumed
            if (consumedLeft < 0) consumedLeft = 0
            cardInfo.value = CardContentData(
                volumeLeftFormatted = consumedLeft.toString(),
                titleFragment = resources.getString(R.string.consumption_telephony_volume_unit),
                normalisedLeft = (((limit - consumed).toFloat()) / limit).coerceAtLeast(0F),
                useAllowanceBarChart = false,
                footerUsedValue = resources.getString(
                    R.string.consumption_telephony_value,
                    consumed
                ),
                footerUsedType = resourceLabel
            )
            lastError.value = resources.getString(
                R.string.consumption_telephony_remaining_description_value,
                limit
            )
        }

        else {
            // A limit of 0 or below with a usage figure shows only the consumed amount, with no
            // bar fraction and the used description in place of a remaining one.
            cardInfo.value = CardContentData(
                volumeLeftFormatted = consumed.toString(),
                titleFragment = resources.getString(R.string.consumption_telephony_volume_unit),
                normalisedLeft = null
            )
            lastError.value =
                resources.getString(R.string.consumption_telephony_used_description)
        }

        errorHint.value = errorHint(
            showLastUpdate = hasFlatrate,
            hasConnection = isPayPerUnit
        )
    }

    open fun showFlatrateTelephony(
        consumed: Int?,
        hasFlatrate: Boolean,
        isPayPerUnit: Boolean
    ) {
        // Full bar (1F) with the shared flat label and no title; the footer value and its label
        // are both null when consumed is null.
        cardInfo.value = CardContentData(
            volumeLeftFormatted = resources.getString(R.string.consumption_telephony_sms_flat),
            titleFragment = null,
            normalisedLeft = 1F,
            useAllowanceBarChart = true,
            footerUsedValue = consumed?.let {
                resources.getString(
                    R.string.consumption_telephony_value,
                    it
                )
            },
            footerUsedType = if (consumed != null) R.string.consumption_telephony_label else null

        )
        errorHint.value = errorHint(
            showLastUpdate = hasFlatrate,
            hasConnection = isPayPerUnit
        )

    }

    /**
     * The prepaid check comes before the month check, so prepaid pay-per-unit contracts get the
     * fixed-product state even with stale data. A null telephony block changes no state.
     */
    final override fun showBalance(param: BalanceDto, isPrePaid: Boolean) {
        val telephonyConsumption = param.telephonyConsumption ?: return
        // The month and year are compared, in the clock's zone.
        val currentMonth =
            YearMonth.from(telephonyConsumption.lastUpdated.withZoneSameInstant(clock.zone)) == YearMonth.from(ZonedDateTime.now(clock))
        // True only for a prepaid contract whose mobileContingent exists and has type
        // PAY_PER_UNIT.
        val prepaidAndInactive =
            (contractProductType.value == ProductType.PRE_PAID && telephonyConsumption.mobileContingent != null && telephonyConsumption.mobileContingent?.type == "PAY_PER_UNIT")

        if (prepaidAndInactive) {
            resetState()
            showFixedProductState()
            skeletonHandler.hasData.value = false
            return
        }
        // A lastUpdated outside the clock's current month hides the card and sets the generic
        // error title and subtitle.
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
        // Data is shown from here. lastUpdate and balanceHint are set before the type check, so an
        // unknown or null type still updates them while cardInfo keeps its earlier value.
        skeletonHandler.hasData.value = true
        val value = telephonyConsumption.estimated
        // estimated goes through toInt(); a result of 0 gives the hyphen string, and null clears
        // lastUpdate.
        lastUpdate.value = value?.let {
            if (it.toInt() == 0) resources.getString(R.string.consumption_telephony_estimated_hyphen)
            else resources.getString(
                R.string.consumption_telephony_value,
                it.toInt()
            )
        }
        val balanceInfo = buildDateInformation(param)
        balanceHint.value = balanceInfo

        val type = telephonyConsumption.mobileContingent?.type
        val hasAllowance = telephonyConsumption.mobileContingent?.exhausted ?: false
        val limit = telephonyConsumption.mobileContingent?.included ?: 0
        // Always false here, so errorHint gets showLastUpdate = false, while isPrePaid is passed
        // as hasConnection.
        val hasFlatrate = false

        when (type) {
            "FLATRATE" -> {
                showFlatrateTelephony(
                    consumed = telephonyConsumption.used,
                    hasFlatrate = hasFlatrate,
                    isPayPerUnit = isPrePaid
                )
            }

            "CONTINGENT", "PAY_PER_UNIT" -> updateTelephonyConsumption(
                consumed = telephonyConsumption.used,
                limit = limit,
                hasAllowance = hasAllowance,
                hasFlatrate = hasFlatrate,
                isPayPerUnit = isPrePaid
            )
        }


    }
}
