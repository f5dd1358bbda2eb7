/*
 * Starts MainActivity through an ActivityScenario kept in a field, so the helpers can reach the
 * running activity. After each choice the tests check the routes shown, the stored tracking
 * consent and the opt-in flag. A new user sees the opt_in route together with login. Links in the
 * opt-in text are clickable spans, tapped by finding the span whose covered text matches. The
 * backend runs for the whole class.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.models.optin.OptInRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.login.visibleRoutes
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A new user's first start: the privacy opt-in shows over the login, and each way out of it
 * (accept, the deny link, the configure link through the privacy screen) stores the choice and
 * leads to the login. A later choice on the privacy screen is kept too.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyOptInTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Set by startApp; each test starts the app before touching it, and a test may close it and
     * start it again.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun startApp() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun startAsNewUser() {
        startApp()
        awaitRoute("opt_in")
        // Exactly these two routes are visible, in the order visibleRoutes reports them.
        assertEquals(listOf("login", "opt_in"), visibleRoutes())
    }

    /**
     * Finds the ClickableSpan whose covered text equals the given text and clicks it on the view,
     * as a tap on that link would. single() fails if no span or more than one span matches.
     */
    private fun tapLink(text: String) = scenario.onActivity { activity ->
        val view = activity.findViewById<TextView>(R.id.opt_in_text)!!
        val spanned = view.text as Spanned
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .single { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == text }
            .onClick(view)
    }

    @Test
    fun acceptingOpensTheLoginAndIsRemembered() {
        startAsNewUser()

        scenario.onActivity { it.findViewById<TextView>(R.id.opt_in_accept_button)!!.performClick() }

        awaitRoute("login")
        // Accepting stores the consent as true and clears the flag that shows the opt-in.
        assertEquals(true, dataStore().userTrackingEnabled.value)
        assertFalse(inject<OptInRepository>().showPrivacyPolicyOptIn.value)
        // Closing and starting again checks that the choice survives a restart: the opt-in must
        // not come back over the login.
        scenario.close()
        startApp()
        awaitRoute("login")
        assertEquals(listOf("login"), visibleRoutes())
    }

    @Test
    fun denyLinkStoresNoTrackingConsent() {
        startAsNewUser()

        tapLink("Nur notwendige Daten erlauben")

        awaitRoute("login")
        // The deny link stores the consent as false rather than leaving it unset.
        assertEquals(false, dataStore().userTrackingEnabled.value)
        assertFalse(inject<OptInRepository>().showPrivacyPolicyOptIn.value)
    }

    @Test
    fun configureLinkOpensPrivacyWhoseFinishReturnsToTheLogin() {
        startAsNewUser()

        tapLink("Einstellungen anpassen")

        awaitRoute("privacy")
        awaitCondition { rule.onAllNodesWithText("Wir verarbeiten", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The privacy screen has sent one request to the backend, the privacy-policy fetch that
        // fills its text.
        assertEquals(listOf("GET privacy-policy"), StandInBackend.receivedRequests().map { it.toString() })
        // Opening the privacy screen stores nothing: the consent stays null until the screen is
        // finished.
        assertNull(dataStore().userTrackingEnabled.value)
        rule.onNodeWithTag("privacy marketing switch").performScrollTo().tap()
        rule.onNodeWithTag("privacy finish button", useUnmergedTree = true).performScrollTo().tap()

        awaitRoute("login")
        assertEquals(listOf("login"), visibleRoutes())
        // Finishing after switching marketing on stores the consent as true and drops the opt-in,
        // leaving login alone.
        assertEquals(true, dataStore().userTrackingEnabled.value)
        assertFalse(inject<OptInRepository>().showPrivacyPolicyOptIn.value)
    }

    @Test
    fun aLaterChoiceOnThePrivacyScreenIsKept() {
        startAsNewUser()
        tapLink("Nur notwendige Daten erlauben")
        awaitRoute("login")

        rule.onNodeWithTag("login show privacy policy", useUnmergedTree = true).tap()
        awaitRoute("privacy")
        rule.onNodeWithTag("privacy marketing switch").performScrollTo().tap()
        // Leaves the privacy screen with back, not with its finish button; the switch change must
        // be kept anyway.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        awaitRoute("login")

        // Web pages ask the tracking whether the user consented.
        awaitCondition { inject<Tracking>().isTrackingEnabled() }
        // The poll above gives the consent time to reach the tracking before this assertion.
        assertTrue(inject<Tracking>().isTrackingEnabled())
        rule.onNodeWithTag("login show privacy policy", useUnmergedTree = true).tap()
        awaitRoute("privacy")
        // Reopening the screen must show the switch on, so the choice was stored and not only held
        // by the closed screen.
        rule.onNodeWithTag("privacy marketing switch").performScrollTo().assertIsOn()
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
