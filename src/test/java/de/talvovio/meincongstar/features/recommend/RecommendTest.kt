package de.talvovio.meincongstar.features.recommend

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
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
 * A contract with the feature mgm offers recommending a friend (bottom sheet and dashboard
 * card): its friend-zone discount shows, its code is created once and shared; a contract without
 * the feature offers neither.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendTest {

    companion object {
        /**
         * One backend for both tests, started before the first and stopped after the last.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Searches the unmerged tree, so texts inside merged nodes such as cards and buttons are
     * found.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun contractWithTheFeatureSeesItsDiscountAndSharesItsCode() {
        // use closes the launched app when the block ends, even after a failed assertion.
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("erika.muster", "Sommer2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat M")
            awaitRoute("dashboard")
            // The dashboard offers it as a card, too.
            awaitCondition { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("recommendation card main layout"))
            assertTrue(shows("Freunde werben"))

            rule.onNodeWithText("Mehr").tap()
            awaitCondition { shows("Weiterempfehlen") }
            rule.onNodeWithText("Weiterempfehlen").tap()
            // The sheet slides out before the entry opens.
            rule.mainClock.advanceTimeBy(1_000)
            awaitRoute("recommendation")
            // Two seeded friends' contracts run: the second level is reached, 2 x 2 € off 20 €.
            awaitCondition { shows("Freundeskreis: 2 von 5 Freunden") }
            // The expected 16 is 20 € minus 2 × 2 €.
            assertTrue(shows("Freundeskreis: 2 von 5 Freunden") && shows("16"))

            // The log is cleared so that the list below holds only requests caused by the create
            // button.
            StandInBackend.clearReceivedRequests()
            rule.onNodeWithText("Code erstellen").performScrollTo().tap()
            awaitCondition { shows("FREUND-2000001") }
            assertTrue(shows("FREUND-2000001"))
            // Exactly one request ends in /code, and it is a GET for this contract.
            assertEquals(
                listOf("GET customers/1000001/contracts/2000001/mgm/code"),
                StandInBackend.receivedRequests().map { it.toString() }.filter { it.endsWith("/code") },
            )

            rule.onNodeWithText("Code teilen").performScrollTo().tap()
            var shared: Intent? = null
            // Sharing starts a chooser whose EXTRA_INTENT holds the send intent. So the
            // application's started activities are polled, and the inner intent is unwrapped
            // below.
            awaitCondition { shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; shared != null }
            val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("FREUND-2000001"))
        }
    }

    @Test
    fun contractWithoutTheFeatureIsNotOfferedIt() {
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("erika.muster", "Sommer2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat S")
            awaitRoute("dashboard")
            // The bills section is awaited so the dashboard has loaded before the grid is
            // inspected.
            awaitCondition { shows("Letzte Rechnungen") }

            // No card on the dashboard's grid, no entry in the sheet.
            val grid = rule.onNode(hasScrollToIndexAction()).fetchSemanticsNode()
            // IndexForKey returns a negative index when no item has that key, so the grid holds no
            // recommendation item.
            assertTrue(grid.config[SemanticsProperties.IndexForKey]("recommendation") < 0)
            rule.onNodeWithText("Mehr").tap()
            // The settings entry is awaited first, so a missing recommend entry does not just mean
            // the sheet is not drawn yet.
            awaitCondition { shows("Einstellungen") }
            assertTrue(shows("Einstellungen") && !shows("Weiterempfehlen"))
        }
    }
}
