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
import obfuscated.Inject2
import obfuscated.UrlLauncher
import obfuscated.UrlUtils
import obfuscated.WebViewDataHelper
import obfuscated.WebViewUrlHandler
import obfuscated.viewModelScope

internal class WebViewViewModel @Inject2 constructor(
    private val webTokenRepository: WebTokenRepository,
    private val viewAndEventTracking: Tracking,
    private val webViewDataHelper: WebViewDataHelper,
    private val navController: NavController,
    private val urlLauncher: UrlLauncher,
    private val webViewUrlHandler: WebViewUrlHandler,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    sealed class WebViewRetryAction {
        data object CreateWebTokenAction : WebViewRetryAction() {
            override fun toString(): String = "CreateWebToken"
        }
    }

    /**
     * Throws if the URL argument is missing, because the screen has nothing to load without it.
     */
    private val url: String = savedStateHandle["argument_web_view_url"]!!
    /**
     * Both flags default to false when the argument is absent.
     */
    private val requiresWebToken: Boolean = savedStateHandle["argument_web_view_requires_web_token"] ?: false
    private val closeWhenProcessFinished: Boolean =
        savedStateHandle["argument_web_view_close_when_process_is_finished"] ?: false

    /**
     * Counts authorization retries. Only one is allowed; a second request pops the screen instead.
     */
    private var retryCount = 0

    private val isLoading = MutableStateFlow(true)
    private val isFirstLoad = MutableStateFlow(true)
    private val errorState = MutableStateFlow<ErrorRetryState?>(null)

    private val urlState = MutableStateFlow<String?>(null)

    /**
     * A set error always wins. Otherwise a pending load or a null or blank URL shows LoadingState.
     * Eager sharing computes the state from init onward.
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
        // Tracks only the URL path and falls back to the full string when the path is null.
        viewAndEventTracking.trackView(Tracking.ViewEventData(listOf("webview"), mapOf("event_detail_1" to (Uri.parse(url)?.path ?: url))))
        createUrl(false)
    }

    /**
     * An authorization retry forces web token generation even when the argument does not require
     * it.
     */
    fun createUrl(isAuthorizationRetry: Boolean) {
        if (isAuthorizationRetry) {
            if (retryCount >= 1) {
                navController.popBackStack()
                return
            }
            retryCount++
        }

        createActionWithProgress(isLoading) {
            // Order of appended params: close_on_back, then close_on_finish if set, then the
            // tracking params, and the consent flag last.
            val baseUrl = UrlUtils.appendParam(url, "close_on_back=true")
                .run {
                    if (closeWhenProcessFinished) {
                        UrlUtils.appendParam(this, "close_on_finish=true")
                    } else {
                        this
                    }
                }
            val extraUrl =
                "isAnalyticsConsentGiven=${viewAndEventTracking.isAnalyticsConsentGiven()}"
                    .let { params ->
                        UrlUtils.appendParam(viewAndEventTracking.appendTrackingParams(baseUrl), params)
                    }
            // The token endpoint receives the fully built URL, and its result replaces it.
            val url = if (requiresWebToken || isAuthorizationRetry) {
                webTokenRepository.generateWebToken(extraUrl).value
            } else {
                extraUrl
            }

            urlState.value = url
        }.also { action ->
            action.onError = { error ->
                AppLogger.e(
                    throwable = error,
                    message = "Failed to create authenticated url via webToken endpoint"
                )
                errorState.value = ErrorRetryState(WebViewRetryAction.CreateWebTokenAction)
            }
        }.launch(viewModelScope)
    }

}
