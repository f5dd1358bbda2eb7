package de.talvovio.meincongstar.features.connectiondata.data

import androidx.annotation.Keep

/**
 * Lists the record types, each carrying its description string.
 */
@Keep
enum class RecordType(val formatDescription: String) {

    SMS("SMS"), TELEPHONY("TELEPHONY"), OTHERS("OTHERS")
}
