// Stand-in for the backend's consumption answers of the older app: GET v12/consumption (the month's SMS and minutes).
package backend

import java.time.ZonedDateTime

internal class Consumption {

    /**
     * GET v12/consumption (ConsumptionResponse) of the chosen contract: the SMS and minutes used
     * this month, the month's estimate from the use so far, and the allowance (a contract without
     * an included amount has a flat rate).
     */
    fun legacyConsumption(contract: Contract): Reply {
        val now = now()
        val sms = contract.sms ?: Usage()
        val telephony = contract.telephony ?: Usage()
        return ok(
            mapOf(
                "smsConsumption" to mapOf(
                    "isAllowed" to (contract.sms != null),
                    "lastUpdated" to timestamp(now),
                    "smsSent" to sms.used,
                    "estimatedTotal" to estimate(sms.used, now),
                    "allowanceSms" to allowance(sms),
                ),
                "telephonyConsumption" to mapOf(
                    "isAllowed" to (contract.telephony != null),
                    "lastUpdated" to timestamp(now),
                    "minutesUsed" to telephony.used,
                    "minutesUsedMobile" to telephony.used,
                    "minutesUsedFixedLine" to 0,
                    "estimatedTotal" to estimate(telephony.used, now),
                    "allowanceMobile" to allowance(telephony),
                    "allowanceFixedLine" to allowance(telephony),
                ),
            )
        )
    }

    private fun allowance(usage: Usage) =
        mapOf("type" to if (usage.included == null) "FLATRATE" else "LIMITED", "limit" to (usage.included ?: 0))

    /** The use so far carried on to the whole month. */
    private fun estimate(used: Int, now: ZonedDateTime) = used * now.toLocalDate().lengthOfMonth() / now.dayOfMonth
}
