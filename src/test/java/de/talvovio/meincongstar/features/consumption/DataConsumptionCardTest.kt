package de.talvovio.meincongstar.features.consumption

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
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dashboard's data card shows the seeded use of the chosen contract (10 GB, 3.5 GB used:
 * 6,5 GB left, 12 days), and its arrow opens the detail screen with a card per pass.
 */
@RunWith(RobolectricTestRunner::class)
class DataConsumptionCardTest {

    /**
     * The rule is empty because launchApp starts the activity itself; the rule only finds and
     * drives nodes in it.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun dataCardAndDetailShowTheSeededUse() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        val value = "data pass remaining volume value overview large"
        // Waits for the lazy grid, found by its scroll-to-index action, before scrolling in it.
        awaitCondition { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        // A lazy grid composes only the items near the screen, so the card is scrolled to before
        // its texts are looked for.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("data pass card overview large"))
        // The value sits inside the card's merged semantics, so it is found in the unmerged tree.
        // For example, 10 GB minus 3.5 GB used gives 6,5, written with a comma.
        awaitCondition { rule.onAllNodes(hasTestTag(value), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag(value, useUnmergedTree = true).assertTextEquals("6,5")
        rule.onNodeWithTag("data pass remaining volume unit overview large", useUnmergedTree = true).assertTextEquals("GB")
        rule.onNodeWithTag("data pass initial volume description overview large", useUnmergedTree = true).assertTextEquals("von 10 GB")
        // 12 days of the seeded period are left.
        rule.onNodeWithTag("remaining time overview large", useUnmergedTree = true).assertTextEquals("noch 12 Tage")

        // Tapping the card itself opens the detail route.
        rule.onNodeWithTag("data pass card overview large").tap()
        awaitRoute("data_consumption_detail")
        // Passes are tagged by their index, and "details 0" is the first pass.
        awaitCondition { rule.onAllNodes(hasTestTag("data pass title details 0"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("data pass title details 0", useUnmergedTree = true).assertTextEquals("Allnet Flat M")
        rule.onNodeWithTag("data pass remaining volume value details 0", useUnmergedTree = true).assertTextEquals("6,5")
        // Only its presence is checked; the button is not tapped.
        rule.onNodeWithTag("book data pass button details 0", useUnmergedTree = true).assertExists()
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
