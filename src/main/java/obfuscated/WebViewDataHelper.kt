package obfuscated

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import javax.inject.Inject

/**
 * Removes what a web page left behind in the app's web view: its cache, cookies and storage, so a
 * signed-in web session ends with the screen.
 */
class WebViewDataHelper @Inject constructor() {

    fun clearData(webView: WebView) {
        webView.clearCache(true)
        webView.clearHistory()
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
    }
}
