/*
 * Turns saved navigation arguments into full-screen web view state and decides whether the screen
 * may stay open: uiState maps the params to non-null flags, and loadUrl either publishes params or
 * shows an error toast and pops the back stack.
 */
package de.talvovio.meincongstar.core.webview.screens

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import de.talvovio.meincongstar.shared.util.TalvovioToast
import obfuscated.FullScreenWebViewUiState
import javax.inject.Inject
import obfuscated.WebViewParams

open class FullScreenWebViewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val application: Application,
    private val talvovioToast: TalvovioToast,
    private val navController: NavController
) : BaseViewModel() {

    /**
     * Null when no URL argument was saved; the two flags stay null when their keys are missing.
     */
    private val uiStateFlow = MutableStateFlow<WebViewParams?>(
        savedStateHandle.get<String>("argument_web_view_url")?.let { url ->
            WebViewParams(
                url = url,
                requiresWebToken = savedStateHandle["argument_web_view_requires_web_token"],
                closeWhenFinished = savedStateHandle["argument_web_view_close_when_process_is_finished"]
            )
        }
    )

    /**
     * Missing params or flags fall back to false, so arguments holding only a URL give
     * requiresWebToken = false and closeWhenFinished = false.
     */
    val uiState = uiStateFlow
        .mapState { webViewParams ->
            FullScreenWebViewUiState(
                url = webViewParams?.url,
                requiresWebToken = webViewParams?.requiresWebToken ?: false,
                closeWhenFinished = webViewParams?.closeWhenFinished ?: false
            )
        }

    /**
     * Open so a subclass can supply params from elsewhere; by default it just returns the current
     * state.
     */
    open fun getWebViewParams(): WebViewParams? {
        return uiStateFlow.value
    }

    fun loadUrl() {
        // Only acts while no URL is in the state, so a repeated call after a URL is set does
        // nothing.
        if (uiStateFlow.value?.url == null) {
            val params = getWebViewParams()
            if (params != null) {
                uiStateFlow.value = params
            } else {
                // Nothing to show: report the error and leave the screen
                talvovioToast.show(
                    context = application,
                    text = application.getString(R.string.deep_link_unknown_error_message),
                    Toast.LENGTH_LONG
                )

                navController.popBackStack()
            }
        }
    }
}
