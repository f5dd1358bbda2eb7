/*
 * Registers three web-based screens with the NavigationRegistry during application start: the
 * full-screen web view, router setup and the deep-link browser. Each NavigationEntry pairs a route
 * key string with a lambda that builds the screen from the argument it receives.
 */
package de.talvovio.meincongstar.core.webview

import android.app.Application
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.core.webview.screens.FullScreenWebViewScreen
import de.talvovio.meincongstar.core.webview.screens.routersetup.RouterSetupWebViewScreen
import de.talvovio.meincongstar.features.deeplinkbrowser.DeepLinkBrowserScreen
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class WebViewInitializer : Initializer {
    /**
     * Declares CoreInitializer as the only dependency of this initializer.
     */
    override fun dependencies() = listOf(CoreInitializer::class.java)

    override fun initialize(application: Application) {
        // The key strings must match the names callers navigate to; renaming one here breaks that
        // route.
        inject<NavigationRegistry>().apply {
            register(
                NavigationEntry("full_screen_web_screen") {
                    FullScreenWebViewScreen(it)
                }
            )
            register(
                NavigationEntry("router_setup") {
                    RouterSetupWebViewScreen(it)
                }
            )
            register(
                NavigationEntry("deep_link_browser") {
                    DeepLinkBrowserScreen(it)
                }
            )
        }
    }
}
