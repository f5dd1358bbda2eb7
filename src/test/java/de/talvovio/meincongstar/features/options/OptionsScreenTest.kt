package de.talvovio.meincongstar.features.options

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The current app's options screen, opened from the contract tab's entry: a tab per option
 * group, each with the contract's booked options and those it can book, as the stand-in holds them.
 */
@RunWith(RobolectricTestRunner::class)
class OptionsScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theContractTabsOptionsListTheBookedAndBookableOptionsPerGroup() {
        val app = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        app.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        awaitCondition { rule.onAllNodesWithText("Optionen verwalten").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Optionen verwalten").performScrollTo().tap()
        awaitRoute("options")

        // The first group: EU Plus is booked and active, nothing more to book.
        awaitTag("booked option of type TELEFONIE named 'EU Plus'")
        assertTrue(shows("status text of booked option of type TELEFONIE named 'EU Plus'"))
        assertTrue(shows("no bookable options for category TELEFONIE"))

        // The data group: nothing booked, the data pass can be booked at its price.
        rule.onNodeWithTag("tab for category 'DATEN'").tap()
        awaitTag("available option of type DATEN named 'Datenpass 1 GB'")
        assertTrue(shows("no booked options for category DATEN"))
        rule.onNodeWithText("3,00 € monatlich").assertExists()
    }

    private fun shows(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitTag(tag: String) {
        awaitCondition { shows(tag) }
        assertTrue("\"$tag\" is not shown", shows(tag))
    }

    /** Waits, drawing frames, until [condition] holds (a loaded machine is slow). */
    private fun awaitCondition(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            rule.waitForIdle()
            Thread.sleep(10)
        }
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
