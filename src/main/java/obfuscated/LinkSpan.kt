/*
 * Clickable URL span that either hands clicks to an attached listener or opens the URL itself.
 * In-app deep links go to the deep-link activity and all other links go to a viewing app. The
 * inner LifecycleCleaner releases the span's view and listener when its owner is destroyed.
 */
package obfuscated

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LinkSpan(url: String) : URLSpan(url) {

    var textView: TextView? = null
    var clickListener: View.OnClickListener? = null

    inner class LifecycleCleaner : DefaultLifecycleObserver {

        /**
         * Clears the text and nulls both references so the span stops holding the view and the
         * listener. It then unregisters itself, so it runs only once.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            val textView = this@LinkSpan.textView
            textView?.setText("")
            this@LinkSpan.textView = null
            this@LinkSpan.clickListener = null
            owner.lifecycle.removeObserver(this)
        }
    }

    override fun onClick(widget: View) {
        // A set listener replaces the default handling entirely, and the URL is not opened.
        clickListener?.let { listener ->
            listener.onClick(widget)
            return
        }

        val urlString = url
        val url = Uri.parse(urlString)
        val context = widget.context
        val intent = Intent("android.intent.action.VIEW")

        if (DeepLinkChecker.isDeepLink(context.resources, urlString)) {
            intent.setClassName(context, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
        } else {
            // Passing this app's package as the browser application id lets the browser reuse one
            // window for links from this app.
            intent.putExtra("com.android.browser.application_id", context.packageName)
        }
        intent.setData(url)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.logThrowable(e, "Activity was not found for intent")
        }
    }
}
