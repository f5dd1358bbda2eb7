package obfuscated

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl

/**
 * The Cache-Control request header value that asks for a response of at most [maxAgeSeconds], or,
 * with [maxStaleSeconds], one that may be that much past its freshness; [onlyIfCached] answers from
 * the HTTP cache only (504 when it holds nothing).
 */
fun cacheControlHeader(
    maxAgeSeconds: Int? = null,
    maxStaleSeconds: Int? = null,
    onlyIfCached: Boolean = false,
): String = CacheControl.Builder().apply {
    maxAgeSeconds?.let { maxAge(it, TimeUnit.SECONDS) }
    maxStaleSeconds?.let { maxStale(it, TimeUnit.SECONDS) }
    if (onlyIfCached) onlyIfCached()
}.build().toString()

/**
 * The Cache-Control value that reads an entry from the HTTP cache whatever its age, without
 * going to the network.
 */
fun createCacheControl(): String = cacheControlHeader(maxStaleSeconds = Int.MAX_VALUE, onlyIfCached = true)
