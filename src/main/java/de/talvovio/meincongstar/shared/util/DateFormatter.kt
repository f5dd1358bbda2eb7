package de.talvovio.meincongstar.shared.util

import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

object DateFormatter {

    /** German dates, e.g. 24.12.2024 */
    const val DATE_PATTERN = "dd.MM.yyyy"

    private val dateFormatter = DateTimeFormatter.ofPattern(DATE_PATTERN)

    @JvmStatic
    fun format(date: LocalDate): String = date.format(dateFormatter)

    /** The day of [dateTime] in its own zone, e.g. 24.12.2024 */
    @JvmStatic
    fun format(dateTime: ZonedDateTime): String = format(dateTime.toLocalDate())

    private val periodFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMANY)

    /**
     * A bill's period as the backend sends it ("2024-12") in words, e.g. "Dezember 2024"; a period
     * in another form is shown as it is.
     */
    @JvmStatic
    fun formatPeriod(period: String): String = try {
        YearMonth.parse(period.take(7)).format(periodFormatter)
    } catch (e: DateTimeParseException) {
        period
    }

    /** Dates as the backend takes them, e.g. 2024-12-24 */
    @JvmStatic
    fun formatDate(date: LocalDate): String = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
}
