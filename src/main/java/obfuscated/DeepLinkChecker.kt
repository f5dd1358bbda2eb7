package obfuscated

import android.content.res.Resources
import android.net.Uri
import de.talvovio.penny.R

/**
 * Tells links into the app (its own scheme, or its web host) from other links.
 */
object DeepLinkChecker {

    @JvmStatic
    fun isDeepLink(resources: Resources, url: String?): Boolean {
        val uri = url?.let(Uri::parse) ?: return false
        return uri.scheme == resources.getString(R.string.deep_link_scheme) ||
            uri.host == resources.getString(R.string.deep_link_host)
    }
}
