/*
 * Drives the bank account change through the running app: log in, pick a contract, then go from
 * the dashboard to the profile and its payment data, and from there work on the change screen's
 * classic views, found by id. The refused IBAN is checked through the input layout's error text.
 * The accepted one is checked through the single PUT the backend receives. The pending state is
 * checked through where the same profile entry leads afterwards. The backend is started once for
 * the class, so its received requests and stored account carry over from one step of the test to
 * the next.
 */
package de.talvovio.meincongstar.features.changebankaccount

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import com.google.android.material.textfield.TextInputLayout
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The profile's payment data open the bank account change; an IBAN with wrong check digits is
 * refused at the input and nothing is sent, a valid one with the SEPA mandate is sent, and the
 * pending account then opens the pending screen instead.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeBankAccountTest {

    /**
     * An empty rule starts no activity itself; launchApp opens the app, and the rule only finds
     * and waits on its Compose nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Taps the toolbar's action titled [title], as a finger would. */
    private fun Activity.tapAction(title: String) {
        val found = ArrayList<View>()
        // With both flags, a view matches when either its text or its content description equals
        // the title, so an action drawn as an icon is found as well as one drawn as text.
        window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION or View.FIND_VIEWS_WITH_TEXT)
        // Only a shown match is clicked; if none is shown, first throws and the test fails.
        found.first { it.isShown }.performClick()
    }

    @Test
    fun aWrongIbanIsRefusedAndAValidOneWithTheMandateIsSentAndThenPending() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat S")
        awaitRoute("dashboard")
        rule.onNodeWithText("Profil").tap()
        awaitRoute("profile")
        rule.onNodeWithText("Zahlungsdaten").performScrollTo().tap()
        awaitRoute("change_bank_account")
        lateinit var activity: Activity
        // The activity is captured once so its views can be looked up directly; waitForIdle lets
        // the change screen finish its layout before findViewById runs.
        scenario.onActivity { activity = it }
        rule.waitForIdle()

        val input = activity.findViewById<EditText>(R.id.change_bank_account_iban_value)!!
        input.setText("DE89370400440532013001")
        // The click ticks the mandate box, and nothing unticks it, so it is still ticked for the
        // second attempt below.
        activity.findViewById<CheckBox>(R.id.change_bank_account_terms_accept_sepa)!!.performClick()
        activity.tapAction("Speichern")
        val inputLayout = activity.findViewById<TextInputLayout>(R.id.change_bank_account_iban_layout)!!
        // Each poll first lets pending work run, then compares the layout's error text; an error
        // that is still null counts as not yet.
        awaitCondition { rule.waitForIdle(); inputLayout.error?.toString() == "Die IBAN ist ungültig." }

        input.setText("DE89 3704 0044 0532 0130 00")
        activity.tapAction("Speichern")
        // Returning to the profile is the sign that the valid IBAN was accepted.
        awaitRoute("profile")
        // Exactly one PUT over the whole run shows that the refused IBAN sent nothing; the filter
        // relies on each request's text starting with its method.
        assertEquals(
            listOf("PUT customers/1000001/payment-information"),
            StandInBackend.receivedRequests().map { it.toString() }.filter { it.startsWith("PUT") },
        )
        rule.waitForIdle()
        // The same entry now leads to the pending screen, because the backend holds the account
        // just sent.
        rule.onNodeWithText("Zahlungsdaten").performScrollTo().tap()
        awaitRoute("bank_account_pending")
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
