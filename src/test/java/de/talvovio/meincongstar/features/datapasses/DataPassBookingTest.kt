package de.talvovio.meincongstar.features.datapasses

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

/**
 * max.muster (prepaid, 12,50 €) books the 1 GB pass from the dashboard's data card: the
 * dashboard says it is booked and the data use details show the new pass; the 15 GB pass (15,00 €)
 * is then refused for the balance left (9,50 €), with the way to top up.
 */
@RunWith(RobolectricTestRunner::class)
class DataPassBookingTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun bookedPassRaisesTheDataVolumeAndATooSmallBalanceIsReported() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")

        book(passIndex = 0)
        awaitRoute("dashboard")
        awaitShown(hasText("Dein Datenpass ist gebucht."))
        pressOnDashboard("data pass card overview large")
        awaitRoute("data_consumption_detail")
        awaitShown(hasTestTag("data pass title details 1"))
        rule.onNodeWithTag("data pass title details 1", useUnmergedTree = true).assertTextEquals("Datenpass 1 GB")
        rule.onNodeWithTag("data pass initial volume description details 1", useUnmergedTree = true).assertTextEquals("von 1 GB")

        press("book data pass button details 0 row")
        book(passIndex = 1)
        awaitShown(hasText("Guthaben reicht nicht aus"))
        rule.onNodeWithText("Dein Guthaben reicht für diesen Datenpass nicht aus.").assertExists()
        rule.onNodeWithText("Guthaben aufladen").assertExists()
        awaitRoute("data_pass_checkout")
    }

    /** Chooses the pass at [passIndex] on the list of bookable passes and orders it. */
    private fun book(passIndex: Int) {
        if (!rule.shows(hasTestTag("choose available datapasses"))) {
            pressOnDashboard("book data pass button overview large row")
        }
        awaitRoute("data_passes")
        awaitShown(hasTestTag("choose available datapasses pass $passIndex"))
        press("choose available datapasses pass $passIndex")
        press("choose available datapasses navigate to checkout row")
        awaitRoute("data_pass_checkout")
        awaitShown(hasText("Kostenpflichtig bestellen"))
        press("datapass checkout order button row")
    }

    /**
     * Scrolls the dashboard to the control tagged [tag] and presses it once its card is loaded,
     * again while more cards come in and move it away.
     */
    private fun pressOnDashboard(tag: String) = awaitCondition {
        runCatching {
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag(tag))
            rule.onNodeWithTag(tag).assertIsEnabled()
            press(tag)
        }.isSuccess
    }

    /**
     * Presses the control tagged [tag] as the start does: the dashboard's question about
     * notifications (a window of its own) may lie over the screen and take a touch.
     */
    private fun press(tag: String) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        rule.onNodeWithTag(tag).performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun awaitShown(matcher: androidx.compose.ui.test.SemanticsMatcher) = awaitCondition { rule.shows(matcher) }

    private fun ComposeTestRule.shows(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
