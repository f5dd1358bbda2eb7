/*
 * Tests the service route reached from the dashboard's "Mehr" sheet. Every test logs in as the
 * same user, picks the same contract and calls openService before acting. The app runs in a single
 * activity, so outside intents are read from the application's shadow, one per read. A system
 * property, set before the class and cleared after it, supplies the Remote Config value that turns
 * on the WhatsApp entry.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contractselection.awaitFrames
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.helpandservice.UrlItem
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * In the current app: the service hub from the bottom bar's "Mehr" sheet, whose
 * hotline card dials, whose WhatsApp entry shows when Remote Config turns it on, and its feedback,
 * whose mail carries the chosen contract.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceHubTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The backend and the property are both in place before any test launches the app.
            startStandInBackend()
            // The value Remote Config fetches, as the console sets it (the app's default hides the
            // WhatsApp entry); the app fetches as it starts.
            System.setProperty("remoteconfig.showWhatsAppHotline", "true")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            StandInBackend.shutdown()
            // Cleared so that later test classes in the same JVM see the app's default again.
            System.clearProperty("remoteconfig.showWhatsAppHotline")
        }
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Searches the unmerged tree so text inside merged nodes, such as a card's children, is found
     * too.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Leaves the app on the service route; the caller owns the scenario and closes it.
     */
    private fun ActivityScenario<MainActivity>.openService() {
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        rule.onNodeWithText("Mehr").tap()
        awaitCondition { shows("Hilfe und Service") }
        rule.onNodeWithText("Hilfe und Service").tap()
        // Moves the compose clock on by one second so time-based work started by the tap can run
        // before the route is awaited.
        rule.mainClock.advanceTimeBy(1_000)
        awaitRoute("service")
    }

    private fun awaitStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity returns and removes the oldest recorded intent, so each call
        // consumes one.
        awaitCondition { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun theHotlineCardDials() {
        launchApp().use { app ->
            app.openService()
            awaitCondition { shows("0800 0000000") }
            rule.onNodeWithText("0800 0000000").tap()

            val dial = awaitStarted()
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:0800 0000000", dial.dataString)
        }
    }

    @Test
    fun anItemPassedToTheScreenOpensOnceAsItShows() {
        launchApp().use { app ->
            app.openService()
            // Builds an item from the hotline entry's title resource and navigates to service
            // again with it as an argument. The screen runs the item's action as it shows, so the
            // dial intent comes without a tap.
            val item = UrlItem(ServiceViewModel.ServiceItem.CallHotline.content.titleRes)
            app.onActivity { it.navController.navigateToPath("service", bundleOf(ServiceScreen.EXTRA_SHOW_URL_ITEM to item)) }

            val dial = awaitStarted()
            assertEquals("tel:0800 0000000", dial.dataString)
        }
    }

    /**
     * Collects every RecyclerView depth-first: the view itself first, then the lists under each
     * child in order.
     */
    private fun lists(view: View): List<RecyclerView> =
        listOfNotNull(view as? RecyclerView) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { lists(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theWhatsAppEntryTurnedOnByRemoteConfigOpensTheChatWithTheContractNumber() {
        launchApp().use { app ->
            app.openService()
            // The entry is below the fold: the list scrolls down to it.
            app.awaitFrames(rule) { root -> lists(root).onEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }.any { it.adapter!!.itemCount > 0 } }
            // The poll above scrolls every list to its last item on each frame and stops once any
            // list has items; only then is the entry tapped.
            app.tapView(rule, "Service per WhatsApp")

            val chat = awaitStarted()
            assertEquals(Intent.ACTION_VIEW, chat.action)
            // The chat link carries the chosen contract's number as prefilled text, with the space
            // encoded as '+'.
            assertEquals("https://wa.me/4917000000000?text=Vertragsnummer+V-2000001", chat.dataString)
        }
    }

    @Test
    fun feedbackBuildsItsMailWithTheContractData() {
        launchApp().use { app ->
            app.openService()
            app.tapView(rule, "Feedback geben")
            // Feedback first offers a choice of topic; the one tapped here sets the mail subject
            // checked below.
            awaitCondition { shows("Problem melden") }
            rule.onNodeWithText("Problem melden").tap()
            awaitRoute("feedback")
            // The message field is a classic view inside the route. It is awaited frame by frame
            // before text is set on it through onActivity.
            app.awaitFrames(rule) { it.findViewById<EditText>(R.id.feedback_message) != null }
            app.onActivity { it.findViewById<EditText>(R.id.feedback_message)!!.setText("Die App startet langsam.") }
            app.tapView(rule, "Senden")

            val mail = awaitStarted()
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("App-Feedback: Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT))
            val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.contains("Die App startet langsam.") && text.contains("Vertragsnummer: V-2000001"))
        }
    }
}
