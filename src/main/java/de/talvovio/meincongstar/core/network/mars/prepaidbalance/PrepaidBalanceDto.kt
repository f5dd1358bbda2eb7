package de.talvovio.meincongstar.core.network.mars.prepaidbalance

import androidx.annotation.Keep
import java.time.ZonedDateTime

/**
 * The prepaid credit of a contract in euros, as of [timestamp].
 */
@Keep
data class PrepaidBalanceDto(
    val balance: Double? = null,
    val timestamp: ZonedDateTime? = null,
)
