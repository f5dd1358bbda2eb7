/*
 * Launches the app under Robolectric against a backend started once for the class, logs in, and
 * counts how often the shared InAppAutomation displayed the push_opt_in message. The first test
 * closes and reopens the app and expects neither a second display nor another tracked custom
 * event. The second test logs out while the notice is open, checks that it is no longer showing,
 * then logs in as another customer and expects one more display. Counts are compared with a value
 * taken at the start, since earlier tests may already have added displays.
 */
package de.talvovio.meincongstar.core.dialog

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import backend.StandInBackend
import com.urbanairship.analytics.CustomEvent
import com.urbanairship.automation.InAppAutomation
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The dashboard's notices (in-app messages of the push provider) come in turn, each once, and go with a logout. */
@RunWith(RobolectricTestRunner::class)
class DashboardNoticeTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Counts the displayed messages equal to name; each test compares this with the count it took
     * first.
     */
    private fun shown(name: String) = InAppAutomation.shared().displayedMessages.count { it == name }

    @Test
    fun aNoticeShowsOnce() {
        val before = shown("push_opt_in")
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        awaitCondition { shown("push_opt_in") == before + 1 }
        // The notice is dismissed before the app closes, so the reopened dashboard starts without
        // it on screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // The dashboard again, after the app was closed and opened.
        scenario.close()
        // Tracked events are counted before the relaunch, so any event the second launch tracks
        // shows up as a difference.
        val events = CustomEvent.tracked.size
        launchApp()
        awaitRoute("dashboard")
        // The dashboard had its time to pick a dialog.
        awaitCondition { false }
        assertEquals(before + 1, shown("push_opt_in"))
        assertEquals(events, CustomEvent.tracked.size)
    }

    @Test
    fun aNoticeOpenAtLogoutGoesWithItAndTheNextCustomerGetsOne() {
        val before = shown("push_opt_in")
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        awaitCondition { shown("push_opt_in") == before + 1 }
        val notice = ShadowAlertDialog.getLatestAlertDialog()

        rule.onNodeWithText("Mehr").tap()
        awaitCondition { rule.onAllNodesWithText("Abmelden").fetchSemanticsNodes().isNotEmpty() }
        // useUnmergedTree finds the tagged logout button even when its semantics are merged into a
        // parent node.
        rule.onNodeWithTag("test tag logout button", useUnmergedTree = true).tap()
        // The sheet slides away (an animation on the test's clock) before the logout runs.
        rule.waitForIdle()
        awaitRoute("login")
        awaitCondition { !notice.isShowing }
        assertFalse(notice.isShowing)

        // The username field still holds the first login's name, so it is cleared before the
        // second login types into it.
        rule.onNodeWithTag("login username").performTextClearance()
        rule.logIn("bernd.gesperrt", "Fruehling2024!")
        awaitRoute("dashboard")
        awaitCondition { shown("push_opt_in") == before + 2 }
        // Exactly one dialog may be showing, which means the first customer's notice does not
        // linger beside the new one.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    companion object {
        /**
         * One backend serves both tests and is shut down after the class.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
