package de.talvovio.meincongstar.features.login

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ActivityScenario
import backend.ForcedUpdate
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.penny.R
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A logged-in session against the stand-in backend: an access token the backend no longer takes
 * is refreshed and the call repeated; logging out from the bottom bar ends the session there too;
 * a call the backend wants re-authenticated waits for the password and is repeated; an app
 * version the backend no longer serves logs out and asks for the update.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>

    @Before
    fun logIn() {
        app = launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        StandInBackend.clearReceivedRequests()
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRepeated() {
        val expiredToken = dataStore().getAccessToken()
        StandInBackend.expireAccessTokens()

        val customer = runOffMain { inject<CustomerRepository>().loadCustomer(maxAgeSeconds = 0) }.getOrThrow()

        assertEquals("Max", customer.firstName)
        // The dashboard's cards may read beside it: one refresh serves every read the backend refused.
        val requests = StandInBackend.receivedRequests()
        val refresh = requests.single { it.toString() == "POST refresh" }
        assertTrue(refresh.body, refresh.body.contains("grant_type=refresh_token"))
        val (before, after) = requests.minus(refresh).partition { requests.indexOf(it) < requests.indexOf(refresh) }
        assertTrue(before.map { it.toString() }.contains("GET customers/1000002"))
        assertTrue(before.all { it.header("Authorization") == "Bearer $expiredToken" })
        // A read sent before the refresh may reach the backend after it, with the old token.
        assertTrue(after.any { it.toString() == "GET customers/1000002" && it.header("Authorization") == "Bearer ${dataStore().getAccessToken()}" })
        assertNotEquals(expiredToken, dataStore().getAccessToken())
    }

    @Test
    fun logoutFromTheBottomBar() {
        val accessToken = dataStore().getAccessToken()

        rule.onNodeWithText("Mehr").tap()
        awaitCondition { rule.onAllNodesWithText("Abmelden").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("test tag logout button", useUnmergedTree = true).tap()
        // The sheet slides away (an animation on the test's clock) before the logout runs.
        rule.waitForIdle()

        awaitRoute("login")
        val logout = StandInBackend.receivedRequests().single { it.toString() == "POST logout" }
        assertTrue(logout.body, logout.body.contains("access_token=$accessToken"))
        assertNull(dataStore().getAccessToken())
        assertEquals("-1", dataStore().customerId)
    }

    @Test
    fun reauthenticationAsksForThePasswordAndRepeatsTheCall() {
        StandInBackend.requireReauthentication()
        val repository = inject<CustomerRepository>()

        val customer = CompletableFuture.supplyAsync { runBlocking { repository.loadCustomer(maxAgeSeconds = 0) } }
        awaitRoute("reauthentication")
        rule.waitForIdle()
        app.onActivity {
            it.requireViewById<EditText>(R.id.reauthenticate_password).setText("Winter2024!")
            it.requireViewById<View>(R.id.reauthenticate_confirm_button).performClick()
        }
        awaitCondition { customer.isDone }

        assertEquals("Max", customer.get().firstName)
        val requests = StandInBackend.receivedRequests()
        assertEquals(listOf("GET customers/1000002", "POST revalidate", "GET customers/1000002"), requests.map { it.toString() })
        assertTrue(requests[1].body, requests[1].body.contains("password=Winter2024%21"))
        awaitRoute("dashboard")
    }

    @Test
    fun forcedUpdateLogsOutAndAsksForTheUpdate() {
        StandInBackend.forceUpdate(ForcedUpdate(title = "Bitte aktualisieren", url = "https://example.org/update"))

        runOffMain { inject<CustomerRepository>().loadCustomer(maxAgeSeconds = 0) }
        awaitRoute("login")
        // The dashboard may read the customer beside it: the reads meet the update, then one logout.
        val requests = StandInBackend.receivedRequests().map { it.toString() }.filter { it == "GET customers/1000002" || it == "POST logout" }
        assertEquals("GET customers/1000002", requests.first())
        assertEquals(listOf("POST logout"), requests.dropWhile { it == "GET customers/1000002" })
        assertNull(dataStore().getAccessToken())

        rule.onNodeWithText("Bitte aktualisieren").assertExists()
        rule.onNodeWithTag("confirm button", useUnmergedTree = true).tap()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/update", opened.dataString)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
