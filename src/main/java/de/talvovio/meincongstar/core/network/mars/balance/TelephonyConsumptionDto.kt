/*
 * Records telephony consumption like the SMS record, but names its allowance mobileContingent;
 * lastUpdated and mobileContingent are reassignable.
 */
package de.talvovio.meincongstar.core.network.mars.balance

import androidx.annotation.Keep
import java.time.ZonedDateTime

@Keep
data class TelephonyConsumptionDto(
    var lastUpdated: ZonedDateTime,
    var mobileContingent: BalanceContingentDto?,
    val estimated: Int? = null,
    val used: Int? = null
)
