package de.talvovio.meincongstar.features.deeplink

import android.content.Context
import android.net.Uri
import de.talvovio.injection.ApplicationScope
import de.talvovio.penny.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Deep links of the older app: the link that waits until the user has logged in, and links the
 * app builds to open its own screens.
 */
@ApplicationScope
@Singleton
class DeepLinkHelper @Inject constructor() {

    /** A deep link that arrived while no one was logged in; the dashboard opens it after login. */
    @Volatile
    var pendingUri: Uri? = null

    companion object {
        /**
         * The link that opens the screen of [deepLinkTarget] (a [DeepLink] name) in this app, in
         * the form [DeepLinkViewModel] handles (`<scheme>://app?action=openView&type=<name>`).
         */
        @JvmStatic
        fun buildUri(context: Context, deepLinkTarget: String): Uri =
            Uri.Builder().scheme(context.getString(R.string.deep_link_scheme)).authority("app")
                .appendQueryParameter("action", "openView")
                .appendQueryParameter("type", deepLinkTarget.lowercase())
                .build()
    }
}
