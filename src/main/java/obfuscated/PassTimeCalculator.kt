package obfuscated

import de.talvovio.meincongstar.core.network.mars.consumption.Pass
import java.time.Clock
import java.time.Instant
import java.time.ZonedDateTime

/** When a data pass runs out, in the clock's zone. */
object PassTimeCalculator {
    fun expiryTime(pass: Pass, clock: Clock): ZonedDateTime =
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(pass.expiryTimestamp), clock.zone)
}

/** Whole seconds from now until this time; none for a time already past. */
fun ZonedDateTime.secondsUntil(clock: Clock): Long =
    (toEpochSecond() - clock.instant().epochSecond).coerceAtLeast(0)
