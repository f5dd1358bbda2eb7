/*
 * Shows a web page full-screen: on creation it asks its view model to load the URL, then Content
 * collects the view model's UI state and draws a TalvovioWebView only while that state holds a
 * URL. Subclasses can swap the view model and the test tag, since both are read through open
 * properties.
 */
package de.talvovio.meincongstar.core.webview.screens

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.webview.TalvovioWebView
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

open class FullScreenWebViewScreen(
    arguments: Bundle
) : BaseScreen(arguments) {

    /**
     * Open so a subclass can return its own view model; onCreate and Content both read this
     * property, so an override changes which instance they use.
     */
    open val viewModel by viewModels<FullScreenWebViewViewModel>()

    override fun onCreate(
        activity: ComponentActivity,
        viewLifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, viewLifecycleOwner, screenState)
        // Runs after the base setup; when no URL can be found, loadUrl leaves the screen instead.
        viewModel.loadUrl()
    }

    @Composable
    override fun Content() {
        FairThemeContainer {
            Scaffold(modifier = Modifier.fillMaxSize().testTag(testTag)) { padding ->
                Column(
                    modifier = Modifier.fillMaxSize()
                        .padding(padding),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    val uiState by viewModel.uiState.collectAsState()
                    // Destructuring is positional, so this relies on the order of the state's
                    // components.
                    val (url, requiresWebToken, closeWhenFinished) = uiState
                    if (url != null) {
                        TalvovioWebView(
                            url = url,
                            isWebTokenRequired = requiresWebToken,
                            closeWebViewWhenWebProcessIsFinished = closeWhenFinished
                        )
                    }
                }
            }
        }
    }

    open val testTag: String
        get() = "test tag full screen acme web view"
}
