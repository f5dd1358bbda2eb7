package obfuscated

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The date formats of the app: dates as Germans write them, date-times as the backend and the
 * remote config send them.
 */
object DateFormatter {

    /** 24.12.2024 */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

    /** 2023-04-01T17:35 */
    val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.GERMANY)

    /** November */
    val monthFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.GERMANY)

    /** November 2024: the date of a bill document. */
    val documentDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMANY)

    /** 2024: the bills list groups its months under the year. */
    val groupingKeyFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy", Locale.GERMANY)

    /** 2024-11: a month in the bills list's test tags. */
    val monthTagFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM", Locale.GERMANY)

    /** 2024 */
    val yearFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy", Locale.GERMANY)

    /** A month written out in full, for the bills diagram (which shows its first letters). */
    val chartMonthFormatter: DateTimeFormatter = monthFormatter

    /** A date as the backend sends it (2024-11-05). */
    fun parseDate(date: String?): LocalDate = LocalDate.parse(checkNotNull(date) { "date missing" })
}
