package obfuscated

import android.net.Uri

/**
 * Helpers for web links.
 */
object UrlUtils {

    /**
     * Adds the query [parameters] ("a=1&b=2") to [url], after a query it may already have and
     * before its fragment.
     */
    fun addQueryParametersToUrl(url: String, parameters: String): String {
        val uri = Uri.parse(url)
        val query = listOfNotNull(uri.encodedQuery?.takeIf { it.isNotEmpty() }, parameters).joinToString("&")
        return uri.buildUpon().encodedQuery(query).build().toString()
    }
}
