/*
 * Formats an optional date with DateFormatter.formatter; a null date yields an empty string.
 */
package de.talvovio.meincongstar.features.legipin

import java.time.LocalDate

import obfuscated.DateFormatter

internal object BirthdayFormatter : Function1<LocalDate?, String> {
    override fun invoke(date: LocalDate?): String {
        return date?.format(DateFormatter.formatter) ?: ""
    }
}
