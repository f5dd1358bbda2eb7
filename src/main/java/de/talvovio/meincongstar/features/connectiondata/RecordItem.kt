package de.talvovio.meincongstar.features.connectiondata

import android.content.Context
import de.talvovio.meincongstar.features.connectiondata.data.RecordType
import de.talvovio.meincongstar.features.connectiondata.mars.Record
import de.talvovio.penny.R
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * One row of the connection data list: what it was (call, SMS, other), when, how long or how
 * many, to which number in which network, and its price.
 */
class RecordItem(record: Record, context: Context) {

    val type: String = context.getString(
        when (record.type) {
            RecordType.TELEPHONY.formatDescription -> R.string.connection_data_record_telephony
            RecordType.SMS.formatDescription -> R.string.connection_data_record_sms
            else -> R.string.connection_data_record_others
        }
    )
    val date: String = record.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMANY))
    val count: String = record.count
    val subject: String = listOfNotNull(record.subject?.takeIf { it.isNotEmpty() }, record.network?.let { "($it)" }).joinToString(" ")
    val amount: String = String.format(Locale.GERMANY, "%.2f €", record.amount)

    /** The row as the list shows it, in two lines. */
    val text: String get() = "$type  $date  $count\n$subject  $amount"
}
