package de.talvovio.meincongstar.shared.network

import okhttp3.Headers
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Reads the time the server sent an answer from its Date header.
 */
object HeaderDateParser {

    /** The Date header (e.g. "Tue, 03 Jun 2008 11:05:30 GMT"); null when it is missing or broken. */
    @JvmStatic
    fun parseDate(headers: Headers): ZonedDateTime? {
        val date = headers["Date"] ?: return null
        return try {
            ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME)
        } catch (e: DateTimeParseException) {
            null
        }
    }
}
