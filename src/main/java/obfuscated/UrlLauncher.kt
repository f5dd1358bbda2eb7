package obfuscated

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import de.talvovio.meincongstar.core.tracking.Tracking
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Opens web pages outside the app: in a Custom Tab, or in the browser when no browser offers
 * Custom Tabs. A given link event is tracked first.
 */
@Singleton
class UrlLauncher @Inject constructor(
    private val tracking: Tracking,
) {

    /**
     * Opens [url], typically the app's store page, in the app that handles it; where none does,
     * [placeholder] is shown instead and [onMarketNotFound] is told.
     */
    fun launch(activity: Activity, url: String, placeholder: String?, onMarketNotFound: (() -> Unit)?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: ActivityNotFoundException) {
            AppLogger.error(exception, "No app opens %s", url)
            placeholder?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
            onMarketNotFound?.invoke()
        }
    }

    /** The intent that opens [url] in a Custom Tab (or the browser). */
    fun createIntent(context: Context, url: String): Intent =
        CustomTabsIntent.Builder().build().intent.setData(Uri.parse(url))

    /** Opens [url] as [launch] does. */
    fun openUrl(activity: Activity, url: String, unknownLinkEvent: UnknownLinkEvent?) = launch(activity, url, unknownLinkEvent)

    fun launch(context: Context, url: String, trackingEvent: UnknownLinkEvent?) {
        trackingEvent?.let { tracking.trackWeblinkClick(it) }
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Started from a context that is no activity, the page needs a task of its own.
        if (context !is Activity) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (exception: ActivityNotFoundException) {
            AppLogger.error(exception, "No app opens %s", url)
        }
    }
}
