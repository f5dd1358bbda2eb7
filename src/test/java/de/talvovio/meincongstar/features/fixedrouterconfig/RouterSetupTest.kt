/*
 * Logs in as a fixed-line customer, picks that contract and taps the router card's button on the
 * dashboard. It then checks the web view on the router_setup route. The URL the web view loaded
 * must contain the token the backend issued last. That token's redirect must point at the set-up
 * page for this contract.
 */
package de.talvovio.meincongstar.features.fixedrouterconfig

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.awaitFrames
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The dashboard of a running fixed-line contract shows the router card, whose button opens
 * the contract's router set-up page in the app's web view, signed in through a web token.
 */
@RunWith(RobolectricTestRunner::class)
class RouterSetupTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theRouterCardOpensTheRouterSetupPageSignedIn() {
        // use closes what launchApp returns once the block ends, even when an assertion fails.
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("lena.neu", "Neustart2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Zuhause Internet 50")
            awaitRoute("dashboard")

            // The card's heading is awaited first so the button is on screen before it is tapped.
            app.awaitFrames(rule) { rule.onAllNodesWithText("Router-Passwort einrichten").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Router einrichten").tap()

            awaitRoute("router_setup")
            var webView: WebView? = null
            // Polls the view tree until the web view exists and has loaded a URL, and keeps it in
            // webView for the assertion. A web view that exists but has loaded nothing yet gives
            // null, so the poll goes on.
            app.awaitFrames(rule) { root -> root.findViewById<WebView>(R.id.web_view)?.takeIf { shadowOf(it).lastLoadedUrl != null }.also { webView = it } != null }
            val token = StandInBackend.webTokensIssued().last()
            // startsWith leaves room for further parameters after the contract number; the first
            // argument prints the actual redirect when the check fails.
            assertTrue(token.redirectUrl, token.redirectUrl.startsWith("https://www.mobilecarrier.example/router/einrichten?vertrag=V-2000011"))
            assertTrue(shadowOf(webView!!).lastLoadedUrl.contains(token.token))
        }
    }
}
