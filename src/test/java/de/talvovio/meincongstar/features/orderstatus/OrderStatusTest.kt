/*
 * Both tests log in the same user, whose contract choice lists a fixed-line contract that opens a
 * web order-status page rather than the dashboard. The first test checks that this page loads a
 * URL carrying the web token the StandInBackend issued. The second reaches the order status from
 * the contract tab and goes back, then checks that the contract tab is shown again. use closes
 * each scenario at the end of its test, while the backend runs once for the class.
 */
package de.talvovio.meincongstar.features.orderstatus

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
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
 * An ordered fixed-line contract chosen in the contract choice opens its order status page,
 * signed in through a web token; opened from the contract tab, the contract tab stays after it.
 */
@RunWith(RobolectricTestRunner::class)
class OrderStatusTest {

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
    fun theOrderedContractOpensItsOrderStatusPage() {
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("lena.neu", "Neustart2024!")
            awaitRoute("contracts")

            app.tapView(rule, "Zuhause Internet 100")

            awaitRoute("order_status_web_screen")
            var webView: WebView? = null
            // The WebView is taken only once Robolectric's shadow reports a loaded URL, and the
            // lambda also stores it for the check below.
            app.awaitFrames(rule) { root -> root.findViewById<WebView>(R.id.web_view)?.takeIf { shadowOf(it).lastLoadedUrl != null }.also { webView = it } != null }
            // last() takes the most recent token, since the class shares one backend and earlier
            // steps or tests may have issued others.
            val token = StandInBackend.webTokensIssued().last()
            assertTrue(token.redirectUrl, token.redirectUrl.startsWith("https://bestellung.example.org/status?auftrag=V-2000008"))
            // The loaded URL must contain the token, so the page is opened through it.
            assertTrue(shadowOf(webView!!).lastLoadedUrl.contains(token.token))

            // Back to the contract choice: the web page's spinner, which turns until a page has
            // loaded (no browser engine loads one here), would keep the app from falling idle.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            awaitRoute("contracts")
        }
    }

    @Test
    fun theContractTabStaysAfterTheOrderStatusOpenedFromIt() {
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("lena.neu", "Neustart2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat M")
            awaitRoute("dashboard")
            rule.onNodeWithText("Vertrag").tap()
            awaitRoute("contract")
            // The contract tab's selection button leads back to the contract choice.
            rule.onNodeWithTag("contract selection button", useUnmergedTree = true).tap()
            awaitRoute("contracts")

            app.tapView(rule, "Zuhause Internet 100")
            awaitRoute("order_status_web_screen")
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            awaitRoute("contracts")
            // Choosing the mobile contract again returns to the contract tab rather than the
            // dashboard, and the Übersicht and Vertrag tabs still switch between the two.
            app.tapView(rule, "Allnet Flat M")

            awaitRoute("contract")
            rule.onNodeWithText("Übersicht").tap()
            awaitRoute("dashboard")
            rule.onNodeWithText("Vertrag").tap()
            awaitRoute("contract")
        }
    }
}
