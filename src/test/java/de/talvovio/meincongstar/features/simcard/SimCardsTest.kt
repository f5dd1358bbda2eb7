package de.talvovio.meincongstar.features.simcard

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.recordStartedIntents
import de.talvovio.meincongstar.testing.ComposeScreenTestBase
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The current app's SIM cards of a contract, from the contract tab: the list with PIN/PUK
 * and a card's manage screen, whose actions open the card's server links signed in (a locked
 * card's unlock too);
 * booking an extra card after a one-time code and cancelling an extra card.
 */
@RunWith(RobolectricTestRunner::class)
class SimCardsTest : ComposeScreenTestBase() {

    /** Erika (or the customer [userName]) chooses her contract [contract], if any, and opens the contract tab's entry [entry]. */
    private fun openFromContractTab(contract: String?, entry: String, userName: String = "erika.muster", password: String = "Sommer2024!") {
        // Stored in the inherited app field, which the tapView calls below use.
        app = launchApp()
        awaitRoute("login")
        rule.logIn(userName, password)
        // A null contract skips the contract list, for a customer who is taken straight to the
        // dashboard.
        if (contract != null) {
            awaitRoute("contracts")
            app.tapView(rule, contract)
        }
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        awaitShown(entry)
        rule.onNodeWithText(entry).performScrollTo().tap()
        awaitRoute("sim_card_overview_list")
    }

    @Test
    fun pinAndPukAreListedAndACardsActionOpensItsPageSignedIn() {
        openFromContractTab("Allnet Flat S", "PIN und PUK anzeigen")
        // The first PIN shown marks the list as loaded before the checks that follow use shows().
        awaitShown("PIN: 4321")
        assertTrue(shows("PUK: 11223344"))
        assertTrue(shows("0151 22222222"))
        // Opened for PIN/PUK, the list offers no extra card.
        assertFalse(shows("MultiSIM buchen"))

        rule.onNodeWithText("eSIM").tap()
        awaitRoute("manage_sim_card")
        awaitShown("SIM-Karte sperren")
        // An active card can be locked and replaced, not activated.
        assertFalse(shows("SIM-Karte aktivieren"))
        // Recording starts before the tap, so the VIEW intent that the tap fires is captured.
        val started = recordStartedIntents()
        rule.onNodeWithText("SIM-Karte sperren").tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        // The card page is nested in the "redirect" query parameter of the VIEW intent's URI, so
        // it is parsed again to read iccid and aktion.
        val page = Uri.parse(started.first { it.action == Intent.ACTION_VIEW }.data!!.getQueryParameter("redirect"))
        assertEquals("8949020000000000022", page.getQueryParameter("iccid"))
        assertEquals("sperren", page.getQueryParameter("aktion"))
        // Exactly one web token is issued for the signed-in page opened by the tap.
        assertEquals(1, StandInBackend.webTokensIssued().size)
    }

    @Test
    fun aLockedCardOffersItsUnlockPageSignedIn() {
        // This customer goes straight to the dashboard, so no contract is chosen.
        openFromContractTab(null, "PIN und PUK anzeigen", "bernd.gesperrt", "Fruehling2024!")
        awaitShown("PIN: 1357")
        rule.onNodeWithText("Hauptkarte").tap()
        awaitRoute("manage_sim_card")
        awaitShown("SIM-Karte entsperren")
        // A locked card can't be locked again or activated.
        assertFalse(shows("SIM-Karte sperren"))
        assertFalse(shows("SIM-Karte aktivieren"))
        val started = recordStartedIntents()
        rule.onNodeWithText("SIM-Karte entsperren").tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        val page = Uri.parse(started.first { it.action == Intent.ACTION_VIEW }.data!!.getQueryParameter("redirect"))
        assertEquals("8949020000000000055", page.getQueryParameter("iccid"))
        assertEquals("entsperren", page.getQueryParameter("aktion"))
    }

    @Test
    fun anExtraCardIsCancelledAndLeavesTheList() {
        // Opened through "SIM-Karten verwalten", the list offers the MultiSIM actions.
        openFromContractTab("Allnet Flat M", "SIM-Karten verwalten")
        awaitShown("PUK: 22223333")
        // With substring = false only the node reading exactly "MultiSIM" matches, not "MultiSIM
        // buchen" or a numbered card.
        rule.onNodeWithText("MultiSIM", substring = false).tap()
        awaitRoute("manage_sim_card")
        awaitShown("MultiSIM kündigen")
        rule.onNodeWithText("MultiSIM kündigen").performScrollTo().tap()
        awaitRoute("confirm_multi_sim_termination")
        // Cleared here so the DELETE checked below comes from this cancellation.
        StandInBackend.clearReceivedRequests()
        rule.onNodeWithText("Jetzt kündigen").performScrollTo().tap()

        // Back on the list, reloaded without the cancelled card.
        awaitRoute("sim_card_overview_list")
        // Waits for the reload: the main card's PUK is back and the cancelled card's PUK is gone.
        awaitCondition { shows("PUK: 87654321") && !shows("PUK: 22223333") }
        assertFalse(shows("PUK: 22223333"))
        assertTrue(StandInBackend.receivedRequests().any {
            it.method == "DELETE" && it.path.endsWith("contracts/2000001/sim-cards/S-2000001-2")
        })
    }

    @Test
    fun anExtraCardBookedAfterTheOneTimeCodeShowsInTheListAndIsCancelled() {
        openFromContractTab("Allnet Flat M", "SIM-Karten verwalten")
        awaitShown("PUK: 87654321")
        awaitShown("MultiSIM buchen")
        // Each card shows one "PUK:" line, so this count is the number of cards before the
        // booking.
        val cardsBefore = rule.onAllNodesWithText("PUK:", substring = true).fetchSemanticsNodes().size
        rule.onNodeWithText("MultiSIM buchen").performScrollTo().tap()
        awaitRoute("book_sim_card")
        awaitShown("€ 9,99")
        rule.onNodeWithText("Weiter").performScrollTo().tap()

        // The code is texted to the contract's number and typed into the sheet.
        awaitRoute("otp_bottom_sheet")
        rule.onNodeWithTag("otp request button", useUnmergedTree = true).tap()
        // The code is texted only after the request button's call reaches the backend, so the test
        // waits for it.
        awaitCondition { StandInBackend.codesSentTo("015111111111").isNotEmpty() }
        val code = StandInBackend.codesSentTo("015111111111").last()
        awaitCondition { rule.onAllNodesWithTag("validate otp input field").fetchSemanticsNodes().isNotEmpty() }
        // Typing the code is enough to move on; no button is pressed.
        rule.onNodeWithTag("validate otp input field").performTextInput(code)

        awaitRoute("book_sim_card_checkout")
        awaitShown("Hauptstraße 5")
        // Cleared so that the POST checked below is the order itself.
        StandInBackend.clearReceivedRequests()
        rule.onNodeWithTag("agb switch").performScrollTo().tap()
        rule.onNodeWithTag("withdrawal switch").performScrollTo().tap()
        rule.onNodeWithText("Zahlungspflichtig bestellen").performScrollTo().tap()
        awaitRoute("book_sim_card_success")
        assertTrue(StandInBackend.receivedRequests().any {
            it.method == "POST" && it.path.endsWith("contracts/2000001/sim-cards")
        })

        // Back on the list, the new card is listed with its PIN and PUK.
        rule.onNodeWithText("Zu den SIM-Karten").performScrollTo().tap()
        awaitRoute("sim_card_overview_list")
        // A lambda, so every poll counts the nodes anew.
        val countCards = { rule.onAllNodesWithText("PUK:", substring = true).fetchSemanticsNodes().size }
        // For example, with 2 cards before the booking, this waits until 3 "PUK:" lines show.
        awaitCondition { countCards() == cardsBefore + 1 }
        assertEquals(cardsBefore + 1, countCards())

        // Cancelling it removes it again.
        val label = "MultiSIM ${cardsBefore + 1}"
        // The new card's label holds its position, e.g. "MultiSIM 3" after 2 cards; it is matched
        // as a substring.
        rule.onNodeWithText(label, substring = true).performScrollTo().tap()
        awaitRoute("manage_sim_card")
        awaitShown("MultiSIM kündigen")
        rule.onNodeWithText("MultiSIM kündigen").performScrollTo().tap()
        awaitRoute("confirm_multi_sim_termination")
        rule.onNodeWithText("Jetzt kündigen").performScrollTo().tap()
        awaitRoute("sim_card_overview_list")
        // Done only when the count is back to its earlier value and the label is gone.
        awaitCondition { countCards() == cardsBefore && !shows(label) }
        assertFalse(shows(label))
    }

    /**
     * One backend serves every test in the class, so each test reads the newest code and clears
     * the request log before it checks requests.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
