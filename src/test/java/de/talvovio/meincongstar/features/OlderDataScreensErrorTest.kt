/*
 * Drives the older View-based activities with Robolectric against a StandInBackend started for
 * each test and wired in through setUpAppGraph. Each test begins signed in through a direct OkHttp
 * login call. A test fills views by id and clicks, then polls with awaitCondition until the answer
 * appears as a field error, an alert message, a visible view or a started activity. It then checks
 * through sent what reached the backend. loadCustomer loads CustomerModel first for the screens
 * that read the customer. inputError and latestDialogText read the two places where refusals
 * appear.
 */
package de.talvovio.meincongstar.features

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.StandInBackend
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.activatesim.AddSimCardActivity
import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmActivity
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationActivity
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginActivity
import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity
import de.talvovio.meincongstar.features.changecontactdata.ChangeContactDataActivity
import de.talvovio.meincongstar.features.customerdata.CustomerDataActivity
import de.talvovio.meincongstar.features.legipin.LegiPinActivity
import de.talvovio.meincongstar.features.bankaccount.BankAccountActivity
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.main.mars.Salutation
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate

/**
 * The branches and refusals of the older customer-data and SIM activation screens: a wrong number
 * or PUK, a card of another customer, an existing customer's order, a taken user name, a changed
 * address with its check, a refused legitimation PIN or IBAN, locked bank data, the PostIdent start.
 */
@RunWith(RobolectricTestRunner::class)
class OlderDataScreensErrorTest {

    /**
     * The base URL returned by StandInBackend.start; request paths are appended to it.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        // Unlike the suites above, each test gets its own backend, and tearDown shuts it down.
        backend = StandInBackend.start()
        setUpAppGraph(backend)
        logIn("erika.muster", "Sommer2024!")
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    /** Signs in at the backend as the older login does and keeps the session as it does. */
    private fun logIn(userName: String, password: String) {
        // A password-grant form posted to v12/login. The JSON answer must hold access_token,
        // refresh_token and customerId, or the lookups below fail.
        val form = okhttp3.FormBody.Builder().add("grant_type", "password").add("username", userName).add("password", password).add("scope", "app").build()
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(backend + "v12/login").post(form).build()).execute()
        val tokens = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
        inject<SystemDataStore>().apply {
            setAccessToken(tokens["access_token"].asString)
            setRefreshToken(tokens["refresh_token"].asString)
            // The customer id is written into its state directly as a plain string.
            customerIdState.value = tokens["customerId"].asString
        }
    }

    /** The requests of [path] that reached the backend. */
    private fun sent(path: String) = StandInBackend.receivedRequests().filter { it.path == path }

    private fun loadCustomer() {
        // The activity is built only for its injection scope; CustomerModel is created from that
        // scope as the screens would get it.
        val first = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        val model = Injector[first.javaClass].createDependency<CustomerModel>(CustomerModel::class.java, Keys[CustomerModel::class.java])
        var done = false
        // Success sets done and ends the wait; an error is rethrown from the error callback.
        model.loadCustomerWithMaxAge(0).subscribe({ done = true }, { throw it })
        awaitCondition { done }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * Climbs the parents to the enclosing TextInputLayout, which holds the error text; the cast
     * fails if the field has no such layout.
     */
    private fun inputError(edit: EditText): String? {
        var parent = edit.parent
        while (parent != null && parent !is com.google.android.material.textfield.TextInputLayout) parent = parent.parent
        return (parent as com.google.android.material.textfield.TextInputLayout).error?.toString()
    }

    /**
     * null when the latest dialog is not an AlertDialog or has no message view.
     */
    private fun latestDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun wrongNumberOrPukIsShownAtTheFormAndAForeignCardAsksForTheLogin() {
        // The flow starts without an access token, as for a user who is not signed in.
        inject<SystemDataStore>().setAccessToken(null)
        val addSim = Robolectric.buildActivity(AddSimCardActivity::class.java).setup().get()
        addSim.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("015111111111")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("12345678")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        val error = addSim.findViewById<TextView>(R.id.add_sim_error)!!
        // Number and PUK are sent, and the backend's refusal appears in the form's error view.
        awaitCondition { error.visibility == View.VISIBLE }
        assertEquals(addSim.getString(R.string.add_sim_card_validation_error), error.text.toString())

        // a malformed PUK is refused before anything is sent
        val sentBefore = StandInBackend.receivedRequests().size
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("123")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        awaitCondition { inputError(addSim.findViewById<EditText>(R.id.add_sim_puk)!!) != null }
        // The count is unchanged by the click, so the short PUK was never sent.
        assertEquals(sentBefore, StandInBackend.receivedRequests().size)

        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("87654321")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        // With this PUK the card is found but belongs to another customer. The dialog's button
        // leads to the login with the number stored as the user name.
        awaitCondition { latestDialogText() == addSim.getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitCondition { shadowOf(addSim).nextStartedActivity != null }
        assertEquals("015111111111", inject<SystemDataStore>().getUserName())
    }

    @Test
    fun anExistingCustomerAddsTheCardAndIsLegitimatedAlready() {
        // The extra keys are plain strings and must match the ones the activity reads.
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), AddSimCardConfirmActivity::class.java)
            .putExtra("EXTRA_ADD_POS_MSISDN", MSISDN("0176", "9999999"))
            .putExtra("EXTRA_ADD_POS_PUK", "12345678")
            .putExtra("EXTRA_PRODUCT_INFO", POSCardProductInfo(productName = "Prepaid S", footnotes = listOf(Footnote(1, "Fußnoten", "Preise inkl. MwSt.", false))))
        val confirm = Robolectric.buildActivity(AddSimCardConfirmActivity::class.java, intent).setup().get()
        // The number is shown as prefix and rest, separated by a space.
        awaitCondition { text(confirm, R.id.create_customer_confirm_msisdn) == "0176 9999999" }
        // The customer block stays hidden for an existing customer.
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.create_customer_confirm_customer)!!.visibility)

        confirm.findViewById<Button>(R.id.create_customer_confirm_footnotes)!!.performClick()
        val footnotes = shadowOf(confirm).nextStartedActivity
        assertEquals(FullscreenDialog::class.java.name, footnotes.component!!.className)
        val dialog = Robolectric.buildActivity(FullscreenDialog::class.java, footnotes).setup().get()
        // Footnote 1 is shown as "1) " followed by its text.
        assertEquals("1) Preise inkl. MwSt.", text(dialog, R.id.fullscreen_dialog_description).trim())

        // without the consents nothing is ordered
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        awaitCondition { confirm.findViewById<TextView>(R.id.accept_legal_view_terms_and_privacy_error)!!.visibility == View.VISIBLE }
        // Nothing is POSTed to the contracts path while a consent switch is off.
        assertTrue(sent("v12/customers/1000001/contracts").none { it.method == "POST" })

        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_terms_switch)!!.isChecked = true
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_withdrawal_switch)!!.isChecked = true
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        var next: Intent? = null
        // The assignment inside the condition keeps the started intent for the checks below.
        awaitCondition { next = shadowOf(confirm).nextStartedActivity; next != null }
        assertEquals("de.talvovio.meincongstar.features.contracts.ContractsActivity", next!!.component!!.className)
        // The posted order carries the number without its space.
        assertTrue(sent("v12/customers/1000001/contracts").any { it.method == "POST" && it.body.contains("01769999999") })
    }

    @Test
    fun aTakenUserNameIsShownAtItsField() {
        val data = CreateCustomerData(Salutation.FEMALE, "Erika", "Muster", LocalDate.of(1990, 1, 1), "Hauptstr.", "5", "50667",
            city = "Köln", email = "e@example.com", msisdn = MSISDN("0151", "12345678"), puk = "12345678", productId = "P1")
        // This extra key contains spaces and must match the activity's key exactly.
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CreateLoginActivity::class.java)
            .putExtra("extra create customer data", data)
            .putExtra("EXTRA_PRODUCT_INFO", POSCardProductInfo(productName = "Prepaid S"))
        val login = Robolectric.buildActivity(CreateLoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.create_login_username_value)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.create_login_password_value)!!.setText("Sommer2024!")
        login.findViewById<Button>(R.id.create_login_continue)!!.performClick()
        val username = login.findViewById<EditText>(R.id.create_login_username_value)!!
        awaitCondition { inputError(username) != null }
        // The backend's message is shown as is at the user-name field, and no next screen is
        // started.
        assertEquals("Dieser Benutzername ist schon vergeben.", inputError(username))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aChangedAddressIsCheckedAndTheChosenProposalSaved() {
        loadCustomer()
        val change = Robolectric.buildActivity(ChangeContactDataActivity::class.java).setup().get()
        val street = change.findViewById<EditText>(R.id.change_contact_data_street_value)!!
        // Waits until the loaded street is shown, so the load cannot overwrite the edit that
        // follows.
        awaitCondition { street.text.toString() == "Hauptstraße" }
        street.setText("Domstr.")
        change.findViewById<EditText>(R.id.change_contact_data_house_number_value)!!.setText("1")
        // Saving the changed address opens SelectAddressActivity with the backend's proposals
        // instead of saving at once.
        shadowOf(change).clickMenuItem(R.id.action_edit_contact_data_done)
        var next: Intent? = null
        awaitCondition { next = shadowOf(change).nextStartedActivity; next != null }
        assertEquals(SelectAddressActivity::class.java.name, next!!.component!!.className)
        val select = Robolectric.buildActivity(SelectAddressActivity::class.java, next).setup().get()
        val proposals = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.address_check_proposals)!!
        awaitCondition { proposals.childCount == 1 }
        assertEquals("Domstraße 1", proposals.getChildAt(0).findViewById<TextView>(R.id.list_item_addresscheck_street)!!.text.toString())
        proposals.getChildAt(0).performClick()
        // Robolectric does not pass results between activities, so the select screen's result
        // intent is handed back to the change screen by hand.
        shadowOf(change).receiveResult(next, Activity.RESULT_OK, shadowOf(select).resultIntent)
        awaitCondition { change.isFinishing }
        val saved = sent("v12/updatecontact").last().body
        // The saved body must hold the proposal's street and validated true; the body serves as
        // the failure message.
        assertTrue(saved, saved.contains("Domstraße") && saved.contains("\"validated\":true"))
    }

    @Test
    fun aRefusedLegiPinIsShownAtTheInput() {
        // Signs in again as another test customer, replacing the tokens set in setUp, and loads
        // that customer.
        logIn("max.muster", "Winter2024!")
        loadCustomer()
        val activity = Robolectric.buildActivity(LegiPinActivity::class.java).setup().get()
        // This customer has no PIN set yet.
        awaitCondition { text(activity, R.id.legi_pin_value) == activity.getString(R.string.legi_pin_not_set) }
        shadowOf(activity).clickMenuItem(R.id.action_edit_legi_pin)
        val input = activity.findViewById<EditText>(R.id.legi_pin_edit_text)!!
        input.setText("1111")
        shadowOf(activity).clickMenuItem(R.id.action_done_legi_pin)
        awaitCondition { inputError(input) != null }
        // The backend's refusal text appears at the input.
        assertEquals("Die PIN ist zu einfach.", inputError(input))
    }

    @Test
    fun lockedBankDataOfferNoChange() {
        // A test customer whose bank data is locked.
        logIn("bernd.gesperrt", "Fruehling2024!")
        loadCustomer()
        val activity = Robolectric.buildActivity(BankAccountActivity::class.java).setup().get()
        awaitCondition { activity.findViewById<View>(R.id.bank_account_no_account_container)!!.visibility == View.VISIBLE }
        assertTrue(activity.findViewById<View>(R.id.attention_view)!!.visibility == View.VISIBLE)
        // The add-account button is disabled, and the locked text takes the place of the mandatory
        // info.
        assertTrue(!activity.findViewById<Button>(R.id.bank_account_no_account_button)!!.isEnabled)
        assertEquals(activity.getString(R.string.my_data_bank_account_locked_text), text(activity, R.id.info_text_mandatory))
    }

    @Test
    fun legitimationStartsPostIdentAndCopiesTheCode() {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), StartLegitimationActivity::class.java)
            .putExtra("start legitimation extra data", de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerResponse("A-1", "https://example.com/postident", "C0DE"))
        val start = Robolectric.buildActivity(StartLegitimationActivity::class.java, intent).setup().get()
        // The workflow code from the response extra is shown on the screen.
        awaitCondition { text(start, R.id.start_legitimation_workflow_number) == "C0DE" }
        start.findViewById<Button>(R.id.start_legitimation_copy)!!.performClick()
        val clipboard = start.getSystemService(android.content.ClipboardManager::class.java)!!
        awaitCondition { clipboard.primaryClip != null }
        // The copy button puts the code on the clipboard as the first clip item.
        assertEquals("C0DE", clipboard.primaryClip!!.getItemAt(0).text.toString())
        start.findViewById<Button>(R.id.start_legitimation_open_postident)!!.performClick()
        var next: Intent? = null
        awaitCondition { next = shadowOf(start).nextStartedActivity; next != null }
        // The PostIdent button starts an activity whose data is the response's URL.
        assertEquals("https://example.com/postident", next!!.dataString)
    }

    @Test
    fun aRefusedIbanIsShownAtItsField() {
        loadCustomer()
        val change = Robolectric.buildActivity(de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountActivity::class.java).setup().get()
        val iban = change.findViewById<EditText>(R.id.change_bank_account_iban_value)!!
        // The backend refuses this IBAN, and its message must land at the field.
        iban.setText("DE75512108001245126199")
        // The SEPA consent is ticked, so the refusal cannot come from a missing consent.
        change.findViewById<android.widget.CheckBox>(R.id.change_bank_account_terms_accept_sepa)!!.isChecked = true
        shadowOf(change).clickMenuItem(R.id.action_edit_bank_account_done)
        awaitCondition { inputError(iban) != null }
        assertEquals("Diese IBAN ist uns nicht bekannt.", inputError(iban))
        // The refusal comes before any update: nothing reached v12/updatebankaccount, and the
        // screen stays open.
        assertTrue(sent("v12/updatebankaccount").isEmpty())
        assertTrue(!change.isFinishing)
    }
}
