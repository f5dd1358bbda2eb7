package de.talvovio.meincongstar.features.topup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.topup.addbankaccount.TopUpAddBankAccountActivity
import de.talvovio.meincongstar.features.topup.cashcode.TopUpCashCodeActivity
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmActivity
import de.talvovio.meincongstar.features.topup.directdebit.TopUpDirectDebitActivity
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel
import de.talvovio.meincongstar.features.topup.legacy.TopUpViewModel
import de.talvovio.meincongstar.features.topup.success.TopUpSuccessActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older top-up screens, opened as the drawer opens them, against the stand-in: a voucher and a
 * direct debit raise the prepaid balance, a first bank account is checked before it is stored,
 * the comfort top-up opens its web page, and a postpaid contract is not topped up.
 */
@RunWith(RobolectricTestRunner::class)
class TopUpTest {

    @Before
    fun setUp() {
        // A new backend for each test means every balance restarts from the seed. For max.muster
        // the direct debit test implies a start of 12,50 € (42,50 € less 30 €).
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun aVoucherRaisesTheBalanceOnceAndIsRefusedTheSecondTime() {
        logIn("max.muster", "Winter2024!")
        val cashCode = open<TopUpCashCodeActivity>(topUp(), R.id.topup_cash_code_button)
        redeem(cashCode, "1234567890123")
        // awaitStarted consumes the next started intent, so the redeem must have started the
        // success screen and nothing else first.
        assertEquals(TopUpSuccessActivity::class.java.name, awaitStarted(cashCode).component?.className)
        assertEquals("27,50 €", shownBalance())

        // The same code is redeemed a second time on the same activity. No screen is expected; the
        // error view appears and the balance stays at 27,50 €, which shows the voucher counted
        // once.
        redeem(cashCode, "1234567890123")
        val error = cashCode.findViewById<TextView>(R.id.topup_cashcode_error)!!
        awaitCondition { error.isShown }
        assertEquals("Dieser Cash-Code ist ungültig oder wurde bereits eingelöst.", error.text.toString())
        assertEquals("27,50 €", shownBalance())
    }

    @Test
    fun aDirectDebitOfTheChosenAmountRaisesTheBalance() {
        logIn("max.muster", "Winter2024!")
        val amounts = open<TopUpDirectDebitActivity>(topUp(), R.id.topup_direct_debit_button)
        val confirm = open<TopUpConfirmActivity>(amounts, R.id.topup_direct_debit_thirty)
        assertEquals("Betrag: 30 €", confirm.findViewById<TextView>(R.id.topup_confirm_amount)!!.text.toString())
        confirm.findViewById<View>(R.id.topup_confirm_button)!!.performClick()
        assertEquals(TopUpSuccessActivity::class.java.name, awaitStarted(confirm).component?.className)
        assertEquals("42,50 €", shownBalance())
    }

    @Test
    fun anInvalidIbanIsRefusedAndAValidOneIsStoredWithTheFirstTopUp() {
        logIn("pia.prepaid", "Fruehling2024!")
        val addAccount = open<TopUpAddBankAccountActivity>(topUp(), R.id.topup_direct_debit_button)
        val iban = addAccount.findViewById<EditText>(R.id.top_up_add_bank_account_iban_edit_text)!!
        iban.setText("DE00370400440532013000")
        addAccount.findViewById<View>(R.id.top_up_add_bank_account_submit_button)!!.performClick()
        awaitCondition { addAccount.viewModel.loading.value == false && StandInBackend.receivedRequests().any { it.path.endsWith("checkaccountdata") } }
        assertEquals(null, shadowOf(addAccount).nextStartedActivity)

        iban.setText("DE89370400440532013000")
        // The same submit button now leads to the confirm screen, because the IBAN is valid.
        val confirm = open<TopUpConfirmActivity>(addAccount, R.id.top_up_add_bank_account_submit_button)
        assertEquals("Abbuchung von DE89370400440532013000", confirm.findViewById<TextView>(R.id.topup_confirm_iban)!!.text.toString())
        confirm.findViewById<View>(R.id.topup_confirm_button)!!.performClick()
        assertEquals(TopUpSuccessActivity::class.java.name, awaitStarted(confirm).component?.className)

        // With the account stored, the direct debit goes straight to the amounts.
        open<TopUpDirectDebitActivity>(topUp(), R.id.topup_direct_debit_button)
    }

    @Test
    fun theComfortTopUpOpensItsWebAddress() {
        logIn("max.muster", "Winter2024!")
        val comfort = open<ComfortTopUpActivity>(topUp(), R.id.topup_comfort_button)
        comfort.findViewById<View>(R.id.comfort_topup_button)!!.performClick()
        val opened = awaitStarted(comfort)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The expected address is read from the string resource, so the test follows whatever that
        // resource holds.
        assertEquals(comfort.getString(R.string.topup_alphacomm_url), opened.dataString)
    }

    @Test
    fun aPostpaidContractIsNotToppedUp() {
        logIn("erika.muster", "Sommer2024!")
        // The activity is built directly rather than through topUp(), which would wait on the view
        // model's loading flag. Here the activity is only expected to finish.
        val topUp = Robolectric.buildActivity(TopUpActivity::class.java).setup().get()
        awaitCondition { topUp.isFinishing }
        assertTrue(topUp.isFinishing)
    }

    /**
     * Logs in through the login screen and waits only until it starts the next activity, whose
     * intent is discarded. Later screens are built anew and are expected to act as this user.
     */
    private fun logIn(userName: String, password: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username_text)!!.setText(userName)
        login.findViewById<EditText>(R.id.login_password_text)!!.setText(password)
        login.findViewById<View>(R.id.login_button)!!.performClick()
        awaitStarted(login)
    }

    /** The older top-up overview, as the drawer's "Aufladen" opens it, once the contract is loaded. */
    private fun topUp(): TopUpActivity {
        val topUp = Robolectric.buildActivity(TopUpActivity::class.java).setup().get()
        // ViewModelProvider on the activity returns the instance that activity uses, so this
        // loading flag tracks the overview's own load.
        val model = ViewModelProvider(topUp)[TopUpViewModel::class.java]
        awaitCondition { model.loading.value == false }
        return topUp
    }

    /** Taps [buttonId] of [from] and opens the activity of the intent it starts. */
    private inline fun <reified A : Activity> open(from: Activity, buttonId: Int): A {
        from.findViewById<View>(buttonId)!!.performClick()
        val started = awaitStarted(from)
        // Fails early if the button led elsewhere, for example to the bank account form instead of
        // the amounts.
        assertEquals(A::class.java.name, started.component?.className)
        val opened = Robolectric.buildActivity(A::class.java, started).setup().get()
        // The amounts screen is the only target whose view model is awaited here, so callers can
        // tap its amount buttons once its load has ended.
        if (opened is TopUpDirectDebitActivity) {
            val model = ViewModelProvider(opened)[TopUpDirectDebitViewModel::class.java]
            awaitCondition { model.loading.value == false }
        }
        return opened
    }

    private fun redeem(cashCode: Activity, code: String) {
        cashCode.findViewById<EditText>(R.id.topup_cashcode_input)!!.setText(code)
        cashCode.findViewById<View>(R.id.topup_cashcode_redeem_button)!!.performClick()
    }

    /** The balance the older overview shows, loaded anew. */
    private fun shownBalance(): String {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val balance = dashboard.findViewById<TextView>(R.id.prepaid_balance_amount)!!
        // Requiring both isShown and non-empty text skips the moments before the balance is filled
        // in.
        awaitCondition { balance.isShown && balance.text.isNotEmpty() }
        return balance.text.toString()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each started intent is seen only once,
     * and a later call waits for a newer one. The loop exits only on a non-null intent, so the !!
     * below holds.
     */
    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
