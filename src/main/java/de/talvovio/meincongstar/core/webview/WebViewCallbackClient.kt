/*
 * Forwards WebView page events to four callbacks supplied by the owner. The first of
 * onPageFinished, onReceivedError or onReceivedHttpError clears firstPagePending and calls
 * onInitialLoadingFinish; later events do not call it again. Errors reach onErrorReceive only for
 * the main frame. Every navigation the WebView asks about is decided by urlFilter.
 */
package de.talvovio.meincongstar.core.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.VisibleForTesting
import de.talvovio.injection.inject
import obfuscated.WebViewRequestInterceptor

internal class WebViewCallbackClient(
    val onInitialLoadingFinish: () -> Unit,
    val onHistoryUpdated: (Boolean, String?) -> Unit,
    val urlFilter: (Uri?) -> Boolean,
    val onErrorReceive: (WebViewError) -> Unit
) : WebViewClient() {
    private val requestInterceptor = inject<WebViewRequestInterceptor>()

    /**
     * Starts true and flips to false in whichever finish or error callback fires first, so a
     * failed first load still ends the loading phase. A subresource error can be that first event
     * too.
     */
    @VisibleForTesting
    var firstPagePending = true

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        // Reports whether back navigation is possible (false when view is null), together with the
        // new URL.
        onHistoryUpdated(view?.canGoBack() == true, url)
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (firstPagePending) {
            firstPagePending = false
            onInitialLoadingFinish()
        }
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if (firstPagePending) {
            firstPagePending = false
            onInitialLoadingFinish()
        }
        // Failures of subresources such as images or scripts stop here, so only a failed page
        // itself reaches onErrorReceive; a null error is dropped.
        if (request?.isForMainFrame == true && error != null) {
            onErrorReceive(WebViewError.ResourceError(error, request.url))
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        if (firstPagePending) {
            firstPagePending = false
            onInitialLoadingFinish()
        }

        if (request?.isForMainFrame == true && errorResponse != null) {
            // Only the status code is kept, which is all onErrorReceive needs to recognise 401 or
            // 403.
            onErrorReceive(WebViewError.HttpError(errorResponse.statusCode))
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? =
        super.shouldInterceptRequest(view, request)

    /**
     * Returning true cancels the load in the WebView and false lets it go ahead, so urlFilter must
     * return true for every URL it handles itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        urlFilter(request?.url)
}
