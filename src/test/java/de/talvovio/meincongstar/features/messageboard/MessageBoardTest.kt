/*
 * Drives the app from login through the contract choice to the dashboard, opens one message-board
 * item and checks its detail screen, then checks the Intent its button starts and that the detail
 * shows again after the activity is recreated. The Compose rule only reads and acts on the UI,
 * launchApp starts the activity, and the shared helpers wait on routes. The StandInBackend serves
 * all tests of the class.
 */
package de.talvovio.meincongstar.features.messageboard

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.recordStartedIntents
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dashboard's message board shows the chosen contract's promotions; one opens its detail
 * with its text, and its button hands the message's link to the app's deep-link handling.
 */
@RunWith(RobolectricTestRunner::class)
class MessageBoardTest {

    /**
     * An empty Compose rule creates no activity of its own, so it acts on whatever activity
     * launchApp starts.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aMessageOfTheBoardOpensItsDetailWhoseButtonFollowsItsLink() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")

        val item = "message board item M-2000001-1"
        awaitCondition { rule.onAllNodes(hasTestTag(item)).fetchSemanticsNodes().isNotEmpty() }
        // onNode requires exactly one node with a scroll-to-index action; scrolling it until the
        // tagged item is in view lets the title check and the tap act on a visible item.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag(item))
        rule.onNodeWithText("Jetzt 1 GB extra buchen").assertExists()
        rule.onNodeWithTag(item).tap()
        awaitRoute("message_board_detail")
        awaitCondition { rule.onAllNodes(hasText("Buchen Sie den Datenpass 1 GB direkt in der App.")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("MEHR DATENVOLUMEN").assertExists()

        // This is recorded before the tap, so the intents checked below are those the button
        // starts.
        val started = recordStartedIntents()
        rule.onNodeWithText("Datenpass buchen").tap()
        // Waits for an ACTION_VIEW intent and then takes the first one; other started intents are
        // ignored.
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        val link = started.first { it.action == Intent.ACTION_VIEW }
        // The explicit component shows that the link goes to the app's DeepLinkActivity rather
        // than straight to a viewer, and the data string carries the message's link unchanged.
        assertEquals("de.talvovio.meincongstar.features.deeplink.DeepLinkActivity", link.component?.className)
        assertEquals("mobilecarrier://app?action=openBrowser&webtoken=true&target=https://www.example.de/datenpass", link.dataString)

        // A new activity composes the same screen again, and the detail shows again.
        scenario.recreate()
        awaitRoute("message_board_detail")
        awaitCondition { rule.onAllNodes(hasText("Buchen Sie den Datenpass 1 GB direkt in der App.")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("MEHR DATENVOLUMEN").assertExists()
    }

    companion object {
        /**
         * The backend starts once before all tests of the class and shuts down after the last one,
         * so the tests share it.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
