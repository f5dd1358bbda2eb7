package de.talvovio.meincongstar.shared.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Opens web pages and store pages outside the app (in the browser or the app that handles the
 * link).
 */
@Singleton
class ExternalUrls @Inject constructor(private val toast: TalvovioToast) {

    /**
     * Opens [url] in the app that handles it. When no app can, [message] (e.g. "no store app
     * installed") is shown instead, if given.
     */
    @JvmOverloads
    fun openUrl(context: Context, url: String, message: String? = null) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            message?.let { toast.show(context, it) }
        }
    }

    /**
     * Opens [url] inside the app, in a browser tab laid over the current screen that shows the
     * page's own title ([title] names the page for the caller); without a browser that offers
     * such tabs, the page opens like [openUrl].
     */
    fun openInApp(context: Context, url: String, title: String?) {
        try {
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            openUrl(context, url)
        }
    }

    /**
     * Message board actions name it so: opens [url] inside the app, see [openInApp].
     */
    fun open(context: Context, url: String, title: String?) = openInApp(context, url, title)

    /**
     * Opens [url] outside the app, in the browser or the app that handles it.
     */
    fun openExternally(context: Context, url: String) = openUrl(context, url)

    /**
     * Opens the app's page in the store; [notInstalledMessage] is shown when no store app can.
     */
    fun openPlayStore(context: Context, url: String, notInstalledMessage: String) =
        openUrl(context, url, notInstalledMessage)
}
