package obfuscated

import android.content.res.Resources
import de.talvovio.penny.R
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** The seconds from now until this time; none once it has passed. */
fun ZonedDateTime.remainingSeconds(clock: Clock): Long =
    Duration.between(ZonedDateTime.now(clock), this).seconds.coerceAtLeast(0)

/** The time left as a card shows it: days while there are any, else hours, else minutes. */
fun Resources.formatRemainingTime(days: Long, hours: Long, minutes: Long): String = when {
    days > 0 -> getQuantityString(R.plurals.data_consumption_days_left, days.toInt(), days.toInt())
    hours > 0 -> getQuantityString(R.plurals.data_consumption_hours_left, hours.toInt(), hours.toInt())
    else -> getQuantityString(R.plurals.consumption_minutes_left, minutes.toInt(), minutes.toInt())
}

/** 24.12.2024, 17:35 */
fun ZonedDateTime.format(): String =
    "${format(DateFormatter.formatter)}, ${format(DateTimeFormatter.ofPattern("HH:mm"))}"

/** 24.12.2024 */
fun formatDate(date: LocalDate): String = date.format(DateFormatter.formatter)
