package de.talvovio.meincongstar.features.contract

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.ComposeScreenTestBase
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The contract tab of the chosen contract against the stand-in backend, its details with
 * term, notice period and cancellation, and a contract link opened with a web token in the
 * app's web screen.
 */
@RunWith(RobolectricTestRunner::class)
class ContractTabTest : ComposeScreenTestBase() {

    /** Erika chooses her second contract (Allnet Flat S) and opens the contract tab. */
    @Before
    fun openContractTab() {
        // The bottom bar's click debouncer outlives a test (the default of a composition local is
        // kept for the JVM), while each test's clock starts anew: later taps come later.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10L * ++testsRun))
        app = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        tapView("Allnet Flat S")
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        StandInBackend.clearReceivedRequests()
    }

    @Test
    fun contractTabShowsTheChosenContract() {
        awaitShown("5 GB Datenvolumen mit bis zu 25 Mbit/s")
        assertTrue(shows("19,98 € monatlich"))
        assertTrue(shows("Vertrag verlängern"))
        // A postpaid contract is not topped up.
        assertTrue(!shows("Guthaben aufladen"))
    }

    @Test
    fun contractDetailsShowTermAndNoticeAndTheCancellationOpensItsPageSignedIn() {
        rule.onNodeWithTag("current product card").tap()
        awaitRoute("my_contract")
        awaitShown("V-2000002")
        assertTrue(shows("14.09.2026"))
        assertTrue(shows("3 Monate zum Ende der Mindestlaufzeit"))
        assertTrue(shows("14.06.2026"))

        rule.onNodeWithText("Vertrag kündigen").performScrollTo().tap()
        val opened = awaitOpened()

        val token = StandInBackend.webTokensIssued().last()
        assertEquals("1000001", token.customerId)
        assertTrue(token.redirectUrl, token.redirectUrl.startsWith("https://www.mobilecarrier.example/vertrag/kuendigen?vertrag=V-2000002"))
        assertEquals("/webtokens/${token.token}", Uri.parse(opened).path)
    }

    @Test
    fun aWebTokenLinkOpensTheWebScreenWithTheTokenTheBackendIssued() {
        rule.onNodeWithText("Drittanbietersperre").performScrollTo().tap()
        awaitRoute("full_screen_web_screen")
        var loaded: String? = null
        awaitCondition {
            app.onActivity { activity -> loaded = activity.findViewById<WebView>(de.talvovio.penny.R.id.web_view)?.let { shadowOf(it).lastLoadedUrl } }
            loaded != null
        }

        val generate = StandInBackend.receivedRequests().single { it.toString() == "POST customers/1000001/webtokens/generate" }
        assertTrue(generate.body, generate.body.contains("drittanbietersperre?vertrag=V-2000002"))
        val token = StandInBackend.webTokensIssued().last()
        assertEquals("/webtokens/${token.token}", Uri.parse(loaded).path)
    }

    /** The address the app handed to the phone (a Custom Tab) to open. */
    private fun awaitOpened(): String {
        var opened: Intent? = null
        awaitCondition {
            opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            opened != null
        }
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        return opened!!.dataString!!
    }

    companion object {
        private var testsRun = 0

        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
