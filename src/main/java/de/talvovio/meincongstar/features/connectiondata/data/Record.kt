/*
 * Holds one connection data entry with its time, count text, type, optional subject and network,
 * and amount.
 */
package de.talvovio.meincongstar.features.connectiondata.data

import androidx.annotation.Keep
import java.time.LocalDateTime

@Keep
data class Record(
    val date: LocalDateTime,
    val count: String,
    val type: String = RecordType.OTHERS.formatDescription,
    val subject: String? = "",
    val network: String? = null,
    val amount: Double
)
