package de.talvovio.meincongstar.features.connectiondata.mars

import de.talvovio.meincongstar.features.connectiondata.data.RecordType
import org.threeten.bp.LocalDateTime

/**
 * A single connection data record.
 */
data class Record(
        val date: LocalDateTime,
        val count: String,
        val type: String = RecordType.OTHERS.formatDescription,
        val subject: String? = "",
        val network: String? = null,
        val amount: Double
)
