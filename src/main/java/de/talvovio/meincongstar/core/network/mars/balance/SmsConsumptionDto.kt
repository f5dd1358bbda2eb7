/*
 * Records SMS consumption: when it was last updated, estimated and used amounts, and the allowance
 * they count against.
 */
package de.talvovio.meincongstar.core.network.mars.balance

import androidx.annotation.Keep
import java.time.ZonedDateTime

@Keep
data class SmsConsumptionDto(
    var lastUpdated: ZonedDateTime,
    val estimated: Int? = null,
    val used: Int? = null,
    val contingent: BalanceContingentDto?
)
