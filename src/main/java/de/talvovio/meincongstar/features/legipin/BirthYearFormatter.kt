/*
 * Formats an optional date with DateFormatter.yearFormatter, returning an empty string for null.
 */
package de.talvovio.meincongstar.features.legipin

import java.time.LocalDate

import obfuscated.DateFormatter

internal object BirthYearFormatter : Function1<LocalDate?, String> {
    override fun invoke(date: LocalDate?): String {
        return date?.format(DateFormatter.yearFormatter) ?: ""
    }
}
