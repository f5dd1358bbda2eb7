/*
 * Holds a prepaid balance, which defaults to 0.0, and the nullable time it was last checked, read
 * from the "timestamp" key.
 */
package de.talvovio.meincongstar.features.prepaidbalance.mars

import com.google.gson.annotations.SerializedName
import org.threeten.bp.ZonedDateTime

data class PrepaidBalanceResponse(
    val balance: Double = 0.0,
    @SerializedName("timestamp")
    val lastCheckedDate: ZonedDateTime?
)
