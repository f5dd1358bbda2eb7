package de.talvovio.meincongstar.shared.util

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

object DateFormatter {

    /** German dates, e.g. 24.12.2024 */
    const val DATE_PATTERN = "dd.MM.yyyy"

    private val dateFormatter = DateTimeFormatter.ofPattern(DATE_PATTERN)

    @JvmStatic
    fun format(date: LocalDate): String = date.format(dateFormatter)

    /** Dates as the backend takes them, e.g. 2024-12-24 */
    @JvmStatic
    fun formatDate(date: LocalDate): String = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
}
