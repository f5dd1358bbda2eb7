package obfuscated

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import javax.inject.Inject

/**
 * Decides where an address a web page navigates to opens: web pages stay in the web view, other
 * schemes (phone, mail, app links) go to the app that handles them.
 */
class WebViewUrlHandler @Inject constructor() {

    /** True when the address was handed on, so the web view does not load it itself. */
    fun onUrlIntercepted(activity: Activity, uri: Uri): Boolean {
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (exception: ActivityNotFoundException) {
            AppLogger.error(exception, "No app opens %s", uri)
        }
        return true
    }
}
