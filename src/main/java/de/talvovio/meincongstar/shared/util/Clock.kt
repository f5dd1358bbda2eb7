package de.talvovio.meincongstar.shared.util

import javax.inject.Inject
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

/**
 * The clock the older screens read the current date and time from: the device's clock in its
 * time zone. Injected, so that a test can hand in another one.
 */
open class Clock @Inject constructor() : org.threeten.bp.Clock() {

    private val systemClock = org.threeten.bp.Clock.systemDefaultZone()

    override fun getZone(): ZoneId = systemClock.zone

    override fun withZone(zone: ZoneId): org.threeten.bp.Clock = systemClock.withZone(zone)

    override fun instant(): Instant = systemClock.instant()

    /** The current time in milliseconds since the epoch. */
    fun currentTimeMillis(): Long = millis()
}
