package de.talvovio.meincongstar.features.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.recordStartedIntents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The profile tab shows the customer's contact and payment data as the backend keeps them, a
 * customer whose e-mail waits for its verification asks for the mail and the hint then says it
 * was sent, and the password entry opens the password change. The bottom bar stays; the payment
 * data lead where their state says: no payment method to the bank account entry, a locked account
 * to the reason.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @get:Rule
    val rule = createEmptyComposeRule()


    /** Logs in and opens the profile tab; [contract] is chosen first when the customer has several. */
    private fun openProfile(userName: String, password: String, contract: String?) {
        // The scenario is kept because choosing a contract from the list goes through it.
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn(userName, password)
        // A null contract means the login leads straight to the dashboard. With a contract, the
        // contract list must appear first and the named one is tapped.
        if (contract != null) {
            awaitRoute("contracts")
            scenario.tapView(rule, contract)
        }
        awaitRoute("dashboard")
        rule.onNodeWithText("Profil").tap()
        awaitRoute("profile")
    }

    /** Whether the value of the card row [tag] (or the text tagged [tag]) shows [text]. */
    private fun shows(tag: String, text: String) =
        rule.onAllNodes((hasTestTag("$tag value") or hasTestTag(tag)) and hasText(text, substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theProfileShowsTheSeededDataAndItsPasswordEntryOpensThePasswordChange() {
        openProfile("erika.muster", "Sommer2024!", "Allnet Flat S")
        // Waiting on one customer row and one payment row covers both loads. After that, the
        // remaining rows are checked once each without waiting.
        awaitCondition { shows("customer name", "Erika Mustermann") }
        awaitCondition { shows("payment info redacted iban", "DE02120300000000202051") }
        assert(shows("customer address", "Hauptstraße 5"))
        assert(shows("customer address", "53111 Bonn"))
        assert(shows("customer mobile number", "0151 11111111"))
        assert(shows("customer email address", "erika.mustermann@example.org"))
        assert(shows("payment info mandate id", "M-1000001"))
        rule.onNodeWithText("Passwort ändern").performScrollTo().tap()
        awaitRoute("change_password")
    }

    @Test
    fun aMailVerificationIsRequestedFromTheHint() {
        // null: this login goes straight to the dashboard, with no contract choice.
        openProfile("max.muster", "Winter2024!", null)
        awaitCondition { shows("hint title", "Bitte bestätige deine E-Mail-Adresse") }
        rule.onNodeWithText("E-Mail senden").tap()
        awaitCondition { shows("hint title", "E-Mail verschickt") }
        // The request is matched only by its method and the end of its path.
        assert(StandInBackend.receivedRequests().any { it.method == "POST" && it.path.endsWith("email/verification/start") })
    }

    @Test
    fun aPayPalAccountIsRenewedInItsCheckoutAndTheCommunicationSettingsOpenSignedIn() {
        openProfile("petra.paypal", "Sonnig2024!", null)
        awaitCondition { rule.onAllNodes(hasText("PayPal erneut verknüpfen")).fetchSemanticsNodes().isNotEmpty() }
        // One recording covers both taps, so the count of viewing intents grows from one to two.
        val started = recordStartedIntents()
        rule.onNodeWithText("PayPal erneut verknüpfen").performScrollTo().tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        // The checkout the stand-in started for her.
        val checkout = started.first { it.action == Intent.ACTION_VIEW }.dataString!!
        // Only the prefix of the checkout address is compared.
        assertTrue(checkout, checkout.startsWith("https://paypal.example.org/checkout/CS-1000012-"))

        rule.onNodeWithText("Kommunikationseinstellungen").performScrollTo().tap()
        awaitCondition { started.count { it.action == Intent.ACTION_VIEW } == 2 }
        // The settings open through an address whose redirect parameter holds the target. That
        // target is parsed again so its path and its vertrag parameter can be checked.
        val page = Uri.parse(started.last { it.action == Intent.ACTION_VIEW }.data!!.getQueryParameter("redirect"))
        assertEquals("/kommunikation", page.path)
        assertEquals("V-2000012", page.getQueryParameter("vertrag"))
    }

    @Test
    fun theProfileTabKeepsTheBottomBar() {
        // Reaching the contract tab straight from the profile shows that the bottom bar is still
        // there.
        openProfile("erika.muster", "Sommer2024!", "Allnet Flat S")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
    }

    @Test
    fun aCustomerWithoutPaymentMethodAddsABankAccount() {
        openProfile("pia.prepaid", "Fruehling2024!", null)
        awaitCondition { rule.onAllNodesWithText("Zahlungsart hinzufügen").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Zahlungsart hinzufügen").performScrollTo().tap()
        awaitRoute("change_bank_account")
    }

    @Test
    fun aLockedBankAccountTellsWhyItCannotBeChanged() {
        openProfile("bernd.gesperrt", "Fruehling2024!", null)
        // The customer's payment info card is first awaited with its no-payment hint.
        awaitCondition { shows("no payment hint title", "Keine Zahlungsart hinterlegt") }
        // Tapping the card must show the reason in place, not open the bank account change.
        rule.onNodeWithTag("payment info card").performScrollTo().tap()
        val reason = "Die Bankverbindung kann gerade nicht geändert werden."
        awaitCondition { rule.onAllNodesWithText(reason).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(reason).assertExists()
        // The locked account must not trigger any request whose path mentions PayPal.
        assert(StandInBackend.receivedRequests().none { it.path.contains("paypal") })
    }

    companion object {
        /**
         * The backend is started once before the first test and stopped after the last.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
