package obfuscated

import android.content.Context
import android.webkit.WebView

/**
 * The version of the system WebView the app's web pages run in; null when the device has none.
 */
@Suppress("UNUSED_PARAMETER")
fun getWebViewVersion(context: Context): String? = WebView.getCurrentWebViewPackage()?.versionName
