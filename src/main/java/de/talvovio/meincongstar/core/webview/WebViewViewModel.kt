/*
 * Turns the navigation arguments into the URL the web view loads and publishes the screen state as
 * uiState. createUrl appends fixed and tracking query parameters, swaps the result for a web-token
 * URL when required, and writes it to urlState; a failure sets errorState instead. The web view's
 * callbacks feed back through onInitialLoadingFinish and onErrorReceive, where a 401 or 403
 * triggers a single token retry. A view is tracked at creation and again on each later resume.
 */
package de.talvovio.meincongstar.core.webview

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.webtoken.WebTokenRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.webview.WebViewState.ErrorRetryState
import de.talvovio.meincongstar.core.webview.WebViewState.LoadingState
import de.talvovio.meincongstar.core.webview.WebViewState.UrlState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import javax.inject.Inject
import android.app.Activity
import android.webkit.WebView
import obfuscated.UrlLauncher
import obfuscated.UrlUtils
import obfuscated.WebViewDataHelper
import obfuscated.WebViewUrlHandler
import androidx.lifecycle.viewModelScope

class WebViewViewModel @Inject constructor(
    private val webTokenRepository: WebTokenRepository,
    private val viewAndEventTracking: Tracking,
    private val webViewDataHelper: WebViewDataHelper,
    val navController: NavController,
    val urlLauncher: UrlLauncher,
    val webViewUrlHandler: WebViewUrlHandler,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    sealed class WebViewRetryAction {
        data object CreateWebTokenAction : WebViewRetryAction() {
            override fun toString(): String = "CreateWebToken"
        }
    }

    /**
     * The URL argument is required: if it is missing, !! throws when the view model is created.
     * The two flags that follow default to false.
     */
    val url: String = savedStateHandle["argument_web_view_url"]!!
    private val requiresWebToken: Boolean = savedStateHandle["argument_web_view_requires_web_token"] ?: false
    private val closeWhenProcessFinished: Boolean =
        savedStateHandle["argument_web_view_close_when_process_is_finished"] ?: false

    /**
     * Counts authorization retries; one is allowed, and a second request leaves the screen
     * instead.
     */
    private var retryCount = 0

    /**
     * Starts true so that uiState shows LoadingState before the first URL exists; in this class
     * only createActionWithProgress receives it.
     */
    private val isLoading = MutableStateFlow(true)
    private val isFirstLoad = MutableStateFlow(true)
    val errorState = MutableStateFlow<ErrorRetryState?>(null)

    val urlState = MutableStateFlow<String?>(null)

    /**
     * An error always wins; otherwise the state stays LoadingState until loading is false and a
     * non-blank URL is present. Example: loading=false, newUrl set and firstLoad=true give
     * UrlState(newUrl, true). Eager sharing starts collecting at creation, and LoadingState is the
     * value until the first combined emission.
     */
    val uiState =
        combine(isLoading, isFirstLoad, urlState, errorState) { loading, firstLoad, newUrl, error ->
            error ?: when {
                loading -> LoadingState
                newUrl.isNullOrBlank() -> LoadingState
                else -> UrlState(newUrl, firstLoad)
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            LoadingState
        )

    init {
        // Tracks only the URL's path as event_detail_1, so query parameters are left out; the full
        // URL is used when there is no path.
        viewAndEventTracking.trackView(Tracking.ViewEvent(listOf("webview"), mapOf("event_detail_1" to (Uri.parse(url)?.path ?: url))))
        createUrl(false)
    }

    fun createUrl(isAuthorizationRetry: Boolean) {
        if (isAuthorizationRetry) {
            // Example: a first 401 moves retryCount from 0 to 1 and fetches a new token; a second
            // 401 finds 1 and pops the screen, which prevents an endless reload loop.
            if (retryCount >= 1) {
                navController.popBackStack()
                return
            }
            retryCount++
        }

        createActionWithProgress(isLoading) {
            // close_on_back is always appended, while close_on_finish is added only when the
            // argument asks for it.
            val baseUrl = UrlUtils.addQueryParametersToUrl(url, "close_on_back=true")
                .run {
                    if (closeWhenProcessFinished) {
                        UrlUtils.addQueryParametersToUrl(this, "close_on_finish=true")
                    } else {
                        this
                    }
                }
            // The Tealium parameters are added before the consent flag, which carries the current
            // tracking setting as true or false.
            val extraUrl =
                "isAnalyticsConsentGiven=${viewAndEventTracking.isTrackingEnabled()}"
                    .let { params ->
                        UrlUtils.addQueryParametersToUrl(viewAndEventTracking.addTealiumParams(baseUrl), params)
                    }
            // A retry fetches a token even if the argument did not require one. This local url
            // shadows the property, so the property keeps the original argument for the next call.
            val url = if (requiresWebToken || isAuthorizationRetry) {
                webTokenRepository.generateWebToken(extraUrl).token
            } else {
                extraUrl
            }

            urlState.value = url
        }.also { action ->
            action.onError = { error ->
                AppLogger.e(
                    error,
                    "Failed to create authenticated url via webToken endpoint"
                )
                errorState.value = ErrorRetryState(WebViewRetryAction.CreateWebTokenAction)
            }
        }.launchIn(viewModelScope)
    }

    fun onInitialLoadingStart() {
        isFirstLoad.value = true
    }

    fun onInitialLoadingFinish() {
        isFirstLoad.value = false
    }

    /** The page's session ends with the view: its cache, cookies and storage are removed. */
    fun onDisposeView(webView: WebView) {
        webViewDataHelper.clearData(webView)
    }

    /**
     * A page refused as unauthorized (401, 403) is opened once more with a new web token; other
     * errors are the page's to show.
     */
    fun onErrorReceive(error: WebViewError) {
        AppLogger.e("Web page failed to load: %s", error)
        if (error is WebViewError.HttpError && (error.statusCode == 401 || error.statusCode == 403)) {
            createUrl(isAuthorizationRetry = true)
        }
    }

    /** Leaving the error dialog without retrying leaves the screen. */
    fun handleCancellation() {
        errorState.value = null
        navController.popBackStack()
    }

    /**
     * Stays false until the first onResume, because that first view was already tracked in init.
     */
    private var resumed = false

    /** Each return to the page counts as another view of it; the first was tracked at the start. */
    fun onResume(activity: Activity) {
        if (resumed) {
            viewAndEventTracking.trackView(Tracking.ViewEvent(listOf("webview"), mapOf("event_detail_1" to (Uri.parse(url)?.path ?: url))))
        }
        resumed = true
    }

}
