package de.talvovio.meincongstar.features.consumption.mars

import org.threeten.bp.ZonedDateTime

/**
 * Answer of GET v12/consumption: the month's SMS and telephony use of the selected contract.
 */
data class ConsumptionResponse(
    val smsConsumption: SmsConsumption,
    val telephonyConsumption: TelephonyConsumption
)

/**
 * SMS sent this month, the estimate for the whole month and the tariff's SMS allowance.
 */
data class SmsConsumption(
    val isAllowed: Boolean,
    val lastUpdated: ZonedDateTime,
    val smsSent: Int,
    val estimatedTotal: Int,
    val allowanceSms: Allowance?
)

/**
 * Minutes used this month into mobile and fixed networks and in total, the estimate for the
 * whole month and the tariff's allowances for both networks.
 */
data class TelephonyConsumption(
    val isAllowed: Boolean,
    val lastUpdated: ZonedDateTime,
    val minutesUsed: Int,
    val minutesUsedMobile: Int,
    val minutesUsedFixedLine: Int,
    val estimatedTotal: Int,
    val allowanceMobile: Allowance,
    val allowanceFixedLine: Allowance
)
