/*
 * Checks the prepaid balance card against two seeded customers. The prepaid customer's dashboard
 * must show the split euro and cent texts and a top-up button. The postpaid customer's dashboard
 * must lack the card. gridIndex reads the grid's key-to-index semantics, so the presence of a card
 * can be tested without scrolling to it.
 */
package de.talvovio.meincongstar.features.consumption

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A prepaid contract's dashboard has the balance card with the seeded credit (12,50 €) and the
 * top-up button; a postpaid contract's dashboard has none.
 */
@RunWith(RobolectricTestRunner::class)
class PrepaidBalanceCardTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun prepaidContractShowsTheSeededBalance() {
        launchApp()
        awaitRoute("login")
        // This customer reaches the dashboard directly, with no contract list in between.
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        // Waits until the grid holds the card's key; scrolling is only possible after that.
        awaitCondition { gridIndex("prepaidBalanceLarge") >= 0 }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("prepaid balance card"))
        awaitCondition { rule.onAllNodes(hasTestTag("prepaid balance euro"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // 12,50 € is shown as two texts: "12" for the euros and ",50 €" for the cents and the
        // sign.
        rule.onNodeWithTag("prepaid balance euro", useUnmergedTree = true).assertTextEquals("12")
        rule.onNodeWithTag("prepaid balance cent", useUnmergedTree = true).assertTextEquals(",50 €")
        rule.onNodeWithTag("prepaid balance top up button", useUnmergedTree = true).assertExists()
    }

    @Test
    fun postpaidContractShowsNoBalanceCard() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        // Waits for the data card, which this contract does have, so that the check below runs on
        // a loaded grid and not on an empty one.
        awaitCondition { gridIndex("dataConsumptionLarge") >= 0 }
        assertTrue(gridIndex("prepaidBalanceLarge") < 0)
    }

    /** The card's place in the dashboard's grid (by its id), -1 when the grid does not hold it. */
    private fun gridIndex(id: String): Int {
        // Takes the first node that can scroll to an index, which is the grid; while none is
        // composed, the answer is -1.
        val grid = rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().firstOrNull() ?: return -1
        // IndexForKey maps a card's key to its position in the grid.
        return grid.config[SemanticsProperties.IndexForKey](id)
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
