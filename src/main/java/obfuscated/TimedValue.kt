package obfuscated

import java.time.Clock
import okhttp3.CacheControl
import okhttp3.Headers.Companion.headersOf

/**
 * A cached value with the time it was stored, in epoch milliseconds.
 */
data class TimedValue<T>(
    val timestamp: Long,
    val value: T?,
)

/**
 * Whether this entry may answer a request with the given Cache-Control header: its age must stay
 * below max-age plus max-stale (a missing directive counts as 0), so max-age=0 or no-cache never
 * accepts it. A missing entry is never within.
 */
fun TimedValue<*>?.isWithin(cacheControl: String, clock: Clock): Boolean {
    if (this == null) return false
    val directives = CacheControl.parse(headersOf("Cache-Control", cacheControl))
    if (directives.noCache) return false
    val allowedSeconds = directives.maxAgeSeconds.coerceAtLeast(0).toLong() +
        directives.maxStaleSeconds.coerceAtLeast(0).toLong()
    val ageMillis = clock.millis() - timestamp
    return ageMillis < allowedSeconds * 1000
}
