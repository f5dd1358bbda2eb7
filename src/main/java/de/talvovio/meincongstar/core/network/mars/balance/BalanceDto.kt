/*
 * Bundles prepaid balance, telephony and SMS consumption with a validity time; Gson maps the JSON
 * keys prepaid, telephony and sms onto the differently named fields, while validUntil keeps its
 * own name.
 */
package de.talvovio.meincongstar.core.network.mars.balance

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.prepaidbalance.PrepaidBalanceDto
import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class BalanceDto(
    @field:JsonName("prepaid")
    var prepaid: PrepaidBalanceDto? = null,
    @field:JsonName("telephony")
    var telephonyConsumption: TelephonyConsumptionDto? = null,
    @field:JsonName("sms")
    var smsConsumption: SmsConsumptionDto? = null,
    val validUntil: ZonedDateTime?
)
