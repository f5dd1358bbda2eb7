package de.talvovio.meincongstar.features.productchange

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.login.visibleRoutes
import de.talvovio.meincongstar.testing.ComposeScreenTestBase
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The current app's tariff change from the contract tab against the stand-in: the change is
 * ordered and the stand-in keeps it, a second change shows the one under way, a contract without a
 * bank account is sent to enter one, and a contract the backend refuses a change shows its reason.
 */
@RunWith(RobolectricTestRunner::class)
class ProductChangeTest : ComposeScreenTestBase() {

    @Test
    fun aChangeFromTheContractTabIsOrderedAndASecondOneShowsItUnderWay() {
        openProductChange("erika.muster", "Sommer2024!", "Allnet Flat S")
        awaitRoute("product_change")
        awaitShown("Allnet Flat M")
        rule.onAllNodesWithText("Tarif auswählen")[0].tap()
        awaitRoute("product_change_configurator")
        awaitShown("5 GB extra")
        rule.onNodeWithText("Weiter").performScrollTo().tap()
        awaitRoute("product_change_shopping_cart")
        rule.onNodeWithTag("terms and privacy switch").performScrollTo().tap()
        rule.onNodeWithTag("withdrawal switch").performScrollTo().tap()
        rule.onNodeWithText("Tarifwechsel kostenpflichtig bestellen").performScrollTo().tap()
        awaitRoute("product_change_order_confirmation")
        awaitShown("Dein Tarifwechsel ist bestellt")

        val order = StandInBackend.receivedRequests().single { it.toString() == "POST customers/1000001/contracts/2000002/product-change" }
        assertTrue(order.body, order.body.contains("\"productId\":\"ALLNET_FLAT_M\""))

        // The stand-in keeps the order: the contract's next change shows it under way.
        rule.onNodeWithText("Fertig").performScrollTo().tap()
        awaitRoute("contract")
        rule.onNodeWithText("Tarif wechseln").performScrollTo().tap()
        awaitRoute("product_change_in_progress")
        awaitShown("Dein neuer Tarif: Allnet Flat M")
    }

    @Test
    fun aMissingBankAccountSendsTheUserToEnterOneBeforeTheCart() {
        // A prepaid contract without a bank account changes to a tariff with a term.
        openProductChange("pia.prepaid", "Fruehling2024!", null)
        awaitRoute("product_change")
        rule.onNodeWithText("Laufzeit").tap()
        awaitShown("Allnet Flat S")
        // The tab's page lies below the test screen's fold and scrolling does not move it there: its button's click is taken directly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        rule.onNodeWithTag("select product button 0 row").performSemanticsAction(SemanticsActions.OnClick)
        awaitRoute("product_change_configurator")
        awaitShown("Weiter zur Bankverbindung")
        rule.onNodeWithText("Weiter zur Bankverbindung").performScrollTo().tap()
        awaitRoute("product_change_bank_account")

        rule.onNodeWithTag("iban input").performTextInput("DE00370400440532013000")
        rule.onNodeWithTag("sepa terms switch").performScrollTo().tap()
        rule.onNodeWithTag("continue button row").tap()
        awaitShown("Die IBAN ist ungültig.")
        rule.onNodeWithTag("iban input").performTextReplacement("DE89370400440532013000")
        rule.onNodeWithTag("continue button row").tap()
        awaitRoute("product_change_shopping_cart")
        awaitShown("Allnet Flat S")
    }

    @Test
    fun aContractTheBackendRefusesShowsTheReason() {
        openProductChange("tim.wechsel", "Abschied2024!", null)
        awaitShown("ein Tarifwechsel ist nicht mehr möglich")
        assertEquals("start_product_change", visibleRoutes().last())
    }

    /** Logs in, chooses [contract] (when the customer has several) and taps the contract tab's product change. */
    private fun openProductChange(userName: String, password: String, contract: String?) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10L * ++testsRun))
        app = launchApp()
        awaitRoute("login")
        rule.logIn(userName, password)
        if (contract != null) {
            awaitRoute("contracts")
            tapView(contract)
        }
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        rule.onNodeWithText("Tarif wechseln").performScrollTo().tap()
    }

    companion object {
        private var testsRun = 0

        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
