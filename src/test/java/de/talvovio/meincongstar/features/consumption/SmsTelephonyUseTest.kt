/*
 * Checks the small SMS and telephony cards for two seeded customers. For the postpaid flat rate,
 * the SMS card reads "Flat", and its detail screen counts the sent SMS. For the prepaid contract,
 * the telephony card shows the minutes left out of the included ones. gridIndex waits on the
 * grid's keys before each scroll.
 */
package de.talvovio.meincongstar.features.consumption

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dashboard's SMS and telephony cards show the use the stand-in holds: erika.muster's
 * flat rates (the SMS details count her 41 SMS), max.muster's prepaid minutes left of 300.
 */
@RunWith(RobolectricTestRunner::class)
class SmsTelephonyUseTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun flatRateCardOpensTheSmsSent() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        // The same tag is used to scroll to the card and to click it.
        val card = "sms card main layout overview small"
        // Waits until the grid knows the card's key, so that scrolling can reach it.
        awaitCondition { gridIndex("smsSmall") >= 0 }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag(card))
        // A flat rate shows the word "Flat" instead of a number.
        rule.onNodeWithTag("sms card value overview small", useUnmergedTree = true).assertTextEquals("Flat")
        rule.onNodeWithTag(card).performClick()
        awaitRoute("consumption_sms_detail")
        // The detail route shows the count of SMS sent in one text, matched in the unmerged tree.
        awaitCondition { rule.onAllNodes(hasText("41 SMS verschickt"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun prepaidCardShowsTheMinutesLeft() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        // The prepaid customer lands on the dashboard without choosing a contract.
        awaitCondition { gridIndex("telephonySmall") >= 0 }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag("telephony card main layout overview small"))
        // 255 of 300 minutes are left, so 45 have been used.
        rule.onNodeWithTag("telephony card value overview small", useUnmergedTree = true).assertTextEquals("255")
        rule.onNodeWithTag("telephony card subtitle overview small", useUnmergedTree = true).assertTextEquals("von 300 Min. übrig")
    }

    /** The card's place in the dashboard's grid (by its id), -1 when the grid does not hold it. */
    private fun gridIndex(id: String): Int {
        // The first node with a scroll-to-index action is the grid; while there is none yet, the
        // result is -1.
        val grid = rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().firstOrNull() ?: return -1
        // The grid's IndexForKey semantics turns the card id into its position.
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
