package obfuscated

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A date written out as a screen reader reads it, e.g. "17. Dezember 2026". */
fun LocalDate.formatDate(): String = format(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMANY))

/** A date as the product change shows it, e.g. "01.02.2027"; none without a date. */
fun LocalDate?.format(): String? = this?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY))
