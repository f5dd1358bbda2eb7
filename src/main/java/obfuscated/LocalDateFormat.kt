package obfuscated

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A date written out as a screen reader reads it, e.g. "17. Dezember 2026". */
fun LocalDate.formatDate(): String = format(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMANY))
