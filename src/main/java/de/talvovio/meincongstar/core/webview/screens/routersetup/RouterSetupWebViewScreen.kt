/*
 * Router setup variant of the full-screen web view that swaps in its own view model and test tag,
 * and marks the web view as shown when the screen appears.
 */
package de.talvovio.meincongstar.core.webview.screens.routersetup

import android.os.Bundle
import de.talvovio.meincongstar.core.webview.screens.FullScreenWebViewScreen
import de.talvovio.meincongstar.core.webview.screens.FullScreenWebViewViewModel
import obfuscated.RouterSetupWebViewViewModel

class RouterSetupWebViewScreen(
    arguments: Bundle,
) : FullScreenWebViewScreen(arguments) {

    private val routerViewModel: RouterSetupWebViewViewModel by viewModels()

    /**
     * Returning the router view model here makes the base onCreate and Content use it too.
     */
    override val viewModel: FullScreenWebViewViewModel
        get() = routerViewModel

    override val testTag: String
        get() = "test tag full screen acme web view router setup"

    override fun onShow() {
        routerViewModel.fullScreenViewModel.webViewState.isWebViewShown.value = true
    }
}
