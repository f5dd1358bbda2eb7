package obfuscated

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.tracking.Tracking

/**
 * Opens links the app hands to other apps (a phone number as "tel:" in the dialer, a web page in
 * the browser), tracking the click when an event is given.
 */
object ViewEventTracker {

    fun openLink(context: Context, uri: String, trackingEvent: UnknownLinkEvent?) {
        trackingEvent?.let { inject<Tracking>().trackWeblinkClick(it) }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (exception: ActivityNotFoundException) {
            AppLogger.error(exception, "No app opens %s", uri)
        }
    }

    /** Opens the dialer with [number] filled in; where no app dials, [onNoDialer] is told. */
    fun dial(context: Context, number: String, onNoDialer: () -> Unit) {
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        } catch (exception: ActivityNotFoundException) {
            AppLogger.error(exception, "No app dials %s", number)
            onNoDialer()
        }
    }
}
