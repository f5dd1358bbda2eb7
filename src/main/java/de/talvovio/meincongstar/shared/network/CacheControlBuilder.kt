package de.talvovio.meincongstar.shared.network

/**
 * Builds the Cache-Control header the older app's calls send, which tells the HTTP cache how old
 * a stored answer may be.
 */
object CacheControlBuilder {

    /**
     * E.g. "max-age=3600" or "max-stale=2147483647, only-if-cached"; zero values and false flags
     * are left out.
     */
    @JvmStatic
    fun buildCacheControl(maxAge: Int = 0, maxStale: Int = 0, onlyIfCached: Boolean = false): String =
        listOfNotNull(
            "max-age=$maxAge".takeIf { maxAge > 0 || (maxStale == 0 && !onlyIfCached) },
            "max-stale=$maxStale".takeIf { maxStale > 0 },
            "only-if-cached".takeIf { onlyIfCached }
        ).joinToString(", ")
}
