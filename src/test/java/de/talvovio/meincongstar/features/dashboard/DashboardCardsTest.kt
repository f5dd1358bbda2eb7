package de.talvovio.meincongstar.features.dashboard

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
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

/**
 * The dashboard's cards as the user arranged them: a card hidden and added again moves to the
 * end, and the new order is still there after the app was started anew. The link list card
 * shows the selected contract's link and opens it.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardCardsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun cardHiddenAndAddedAgainMovesToTheEndAndStaysThereAfterARestart() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        awaitCards()
        assertEquals(listOf("billsLarge", "billsSmall", "linkList"), cardOrder())

        rule.tapInGrid("button start editing row")
        rule.tapInGrid("billsLarge remove card")
        awaitCondition { "billsLarge" !in cardOrder() }
        rule.tapInGrid("button add components row")
        // The sheet offers the hidden card with sample data; tapping it adds it.
        rule.onNodeWithText("Letzte Rechnungen").tap()
        rule.tapInGrid("button finish editing row")
        awaitCards()
        assertEquals(listOf("billsSmall", "linkList", "billsLarge"), cardOrder())

        // A new start of the app: nothing is kept in memory, the arrangement is read anew.
        scenario.close()
        RuntimeEnvironment.getApplication().onCreate()
        launchApp()
        awaitRoute("dashboard")
        awaitCards()
        assertEquals(listOf("billsSmall", "linkList", "billsLarge"), cardOrder())
    }

    @Test
    fun linkListCardShowsTheContractsLinkAndATapOpensItAsWebPage() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        awaitCards()

        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("link_list_card"))
        rule.onNodeWithTag("link_list_card_item_title 0", useUnmergedTree = true).assertTextEquals("Neues Handy zum Vertrag")
        rule.onNodeWithTag("link_list_card_item 0").tap()

        awaitRoute("full_screen_web_screen")
        val arguments = inject<NavController>().getCurrentBackStack().last().arguments
        assertEquals("https://www.mobilecarrier.example/handys", arguments.getString("argument_web_view_url"))
        assertTrue(arguments.getBoolean("argument_web_view_requires_web_token"))
    }


    private fun awaitCards() = awaitCondition { cardOrder().size == 3 }

    /** The cards of the dashboard's grid, in their order (by the grid's index of each card). */
    private fun cardOrder(): List<String> {
        val grid = rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().firstOrNull() ?: return emptyList()
        val index = grid.config[SemanticsProperties.IndexForKey]
        return listOf("billsLarge", "billsSmall", "linkList").filter { index(it) >= 0 }.sortedBy { index(it) }
    }

    /** Scrolls the dashboard's grid to the node with [tag], as a finger would, and taps it. */
    private fun ComposeTestRule.tapInGrid(tag: String) {
        onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag(tag))
        onNodeWithTag(tag).tap()
        waitForIdle()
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
