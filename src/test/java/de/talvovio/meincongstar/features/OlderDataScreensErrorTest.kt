// Until the stand-in backend serves the v12 paths of these screens, a scripted local server answers them.
package de.talvovio.meincongstar.features

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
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
import de.talvovio.meincongstar.testing.LocalServer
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

    private lateinit var server: LocalServer
    private val gson = Gson()
    private val replies = mutableMapOf<String, LocalServer.Reply>()

    private fun ok(value: Any?) = LocalServer.Reply(200, gson.toJson(value), mapOf("Content-Type" to "application/json"))
    private fun error(status: Int, code: Int, text: String) =
        LocalServer.Reply(status, gson.toJson(mapOf("errorCode" to code, "errorText" to text, "errorReason" to "r$code")), mapOf("Content-Type" to "application/json"))

    private fun customer(locked: Boolean = false) = mapOf("customerNo" to "1000", "firstName" to "Erika", "lastName" to "Muster",
        "email" to "erika@example.com", "street" to "Hauptstr.", "houseNumber" to "5", "zip" to "50667", "city" to "Köln",
        "phone" to mapOf("areaCode" to "0221", "lineNumber" to "123456"), "bankDataLocked" to locked)

    @Before
    fun setUp() {
        server = LocalServer { request -> replies["${request.method} ${request.path}"] ?: error(404, 404, "unknown") }
        setUpAppGraph(server.url)
        inject<SystemDataStore>().apply { setAccessToken("token"); customerIdState.value = "c1" }
        replies["GET /v12/load"] = ok(mapOf("customer" to customer(), "contract" to mapOf("contractNo" to "V1", "productId" to "k1")))
    }

    @After
    fun tearDown() = server.close()

    private fun loadCustomer() {
        val first = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        val model = Injector[first.javaClass].createDependency<CustomerModel>(CustomerModel::class.java, Keys[CustomerModel::class.java])
        var done = false
        model.loadCustomerWithMaxAge(0).subscribe({ done = true }, { throw it })
        awaitCondition { done }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun inputError(edit: EditText): String? {
        var parent = edit.parent
        while (parent != null && parent !is com.google.android.material.textfield.TextInputLayout) parent = parent.parent
        return (parent as com.google.android.material.textfield.TextInputLayout).error?.toString()
    }

    private fun latestDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun wrongNumberOrPukIsShownAtTheFormAndAForeignCardAsksForTheLogin() {
        inject<SystemDataStore>().setAccessToken(null)
        replies["POST /v12/sim/validate"] = error(400, 620, "Rufnummer und PUK passen nicht zusammen.")
        val addSim = Robolectric.buildActivity(AddSimCardActivity::class.java).setup().get()
        addSim.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("015112345678")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("12345678")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        val error = addSim.findViewById<TextView>(R.id.add_sim_error)!!
        awaitCondition { error.visibility == View.VISIBLE }
        assertEquals(addSim.getString(R.string.add_sim_card_validation_error), error.text.toString())

        // a malformed PUK is refused before anything is sent
        val sent = server.requests.size
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("123")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        awaitCondition { inputError(addSim.findViewById<EditText>(R.id.add_sim_puk)!!) != null }
        assertEquals(sent, server.requests.size)

        replies["POST /v12/sim/validate"] = error(400, 622, "Gehört zu einem Kundenkonto.")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("12345678")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        awaitCondition { latestDialogText() == addSim.getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitCondition { shadowOf(addSim).nextStartedActivity != null }
        assertEquals("015112345678", inject<SystemDataStore>().getUserName())
    }

    @Test
    fun anExistingCustomerAddsTheCardAndIsLegitimatedAlready() {
        replies["POST /v12/customers/c1/contracts"] = ok(mapOf("orderNumber" to "A-2"))
        replies["GET /v12/customers/c1/legitimation-status"] = ok(mapOf("legitimated" to true))
        replies["GET /v12/customers/c1/contracts"] = ok(listOf(mapOf("id" to "k9", "msisdn" to mapOf("areaCode" to "0151", "cli" to "12345678"))))
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), AddSimCardConfirmActivity::class.java)
            .putExtra("EXTRA_ADD_POS_MSISDN", MSISDN("0151", "12345678"))
            .putExtra("EXTRA_ADD_POS_PUK", "12345678")
            .putExtra("EXTRA_PRODUCT_INFO", POSCardProductInfo(productName = "Prepaid S", footnotes = listOf(Footnote(1, "Fußnoten", "Preise inkl. MwSt.", false))))
        val confirm = Robolectric.buildActivity(AddSimCardConfirmActivity::class.java, intent).setup().get()
        awaitCondition { text(confirm, R.id.create_customer_confirm_msisdn) == "0151 12345678" }
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.create_customer_confirm_customer)!!.visibility)

        confirm.findViewById<Button>(R.id.create_customer_confirm_footnotes)!!.performClick()
        val footnotes = shadowOf(confirm).nextStartedActivity
        assertEquals(FullscreenDialog::class.java.name, footnotes.component!!.className)
        val dialog = Robolectric.buildActivity(FullscreenDialog::class.java, footnotes).setup().get()
        assertEquals("1) Preise inkl. MwSt.", text(dialog, R.id.fullscreen_dialog_description).trim())

        // without the consents nothing is ordered
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        awaitCondition { confirm.findViewById<TextView>(R.id.accept_legal_view_terms_and_privacy_error)!!.visibility == View.VISIBLE }
        assertTrue(server.requests.none { it.path == "/v12/customers/c1/contracts" })

        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_terms_switch)!!.isChecked = true
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_withdrawal_switch)!!.isChecked = true
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        var next: Intent? = null
        awaitCondition { next = shadowOf(confirm).nextStartedActivity; next != null }
        assertEquals("de.talvovio.meincongstar.features.contracts.ContractsActivity", next!!.component!!.className)
        assertTrue(server.requests.any { it.path == "/v12/customers/c1/contracts" && it.method == "POST" && it.body.contains("015112345678") })
    }

    @Test
    fun aTakenUserNameIsShownAtItsField() {
        replies["POST /v12/credentials/validate"] = error(400, 630, "Dieser Benutzername ist schon vergeben.")
        val data = CreateCustomerData(Salutation.FEMALE, "Erika", "Muster", LocalDate.of(1990, 1, 1), "Hauptstr.", "5", "50667",
            city = "Köln", email = "e@example.com", msisdn = MSISDN("0151", "12345678"), puk = "12345678", productId = "P1")
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CreateLoginActivity::class.java)
            .putExtra("extra create customer data", data)
            .putExtra("EXTRA_PRODUCT_INFO", POSCardProductInfo(productName = "Prepaid S"))
        val login = Robolectric.buildActivity(CreateLoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.create_login_username_value)!!.setText("erika.neu1")
        login.findViewById<EditText>(R.id.create_login_password_value)!!.setText("Sommer2024!")
        login.findViewById<Button>(R.id.create_login_continue)!!.performClick()
        val username = login.findViewById<EditText>(R.id.create_login_username_value)!!
        awaitCondition { inputError(username) != null }
        assertEquals("Dieser Benutzername ist schon vergeben.", inputError(username))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aChangedAddressIsCheckedAndTheChosenProposalSaved() {
        loadCustomer()
        replies["POST /v12/addresscheck"] = ok(mapOf("matchingAddresses" to listOf(
            mapOf("matchingQuality" to 0.9, "street" to "Domstraße", "houseNumber" to "1", "zip" to "50668", "city" to "Köln"))))
        replies["POST /v12/updatecontact"] = ok(mapOf("message" to "ok"))
        val change = Robolectric.buildActivity(ChangeContactDataActivity::class.java).setup().get()
        val street = change.findViewById<EditText>(R.id.change_contact_data_street_value)!!
        awaitCondition { street.text.toString() == "Hauptstr." }
        street.setText("Domstr.")
        change.findViewById<EditText>(R.id.change_contact_data_house_number_value)!!.setText("1")
        shadowOf(change).clickMenuItem(R.id.action_edit_contact_data_done)
        var next: Intent? = null
        awaitCondition { next = shadowOf(change).nextStartedActivity; next != null }
        assertEquals(SelectAddressActivity::class.java.name, next!!.component!!.className)
        val select = Robolectric.buildActivity(SelectAddressActivity::class.java, next).setup().get()
        val proposals = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.address_check_proposals)!!
        awaitCondition { proposals.childCount == 1 }
        assertEquals("Domstraße 1", proposals.getChildAt(0).findViewById<TextView>(R.id.list_item_addresscheck_street)!!.text.toString())
        proposals.getChildAt(0).performClick()
        shadowOf(change).receiveResult(next, Activity.RESULT_OK, shadowOf(select).resultIntent)
        awaitCondition { change.isFinishing }
        val saved = server.requests.last { it.path == "/v12/updatecontact" }.body
        assertTrue(saved, saved.contains("Domstraße") && saved.contains("\"validated\":true"))
    }

    @Test
    fun aRefusedLegiPinIsShownAtTheInput() {
        loadCustomer()
        replies["GET /v12/legipin"] = ok(mapOf("legiPin" to null))
        replies["POST /v12/legipin"] = error(400, 1, "Die PIN ist zu einfach.")
        val activity = Robolectric.buildActivity(LegiPinActivity::class.java).setup().get()
        awaitCondition { text(activity, R.id.legi_pin_value) == activity.getString(R.string.legi_pin_not_set) }
        shadowOf(activity).clickMenuItem(R.id.action_edit_legi_pin)
        val input = activity.findViewById<EditText>(R.id.legi_pin_edit_text)!!
        input.setText("1111")
        shadowOf(activity).clickMenuItem(R.id.action_done_legi_pin)
        awaitCondition { inputError(input) != null }
        assertEquals("Die PIN ist zu einfach.", inputError(input))
    }

    @Test
    fun lockedBankDataOfferNoChange() {
        replies["GET /v12/load"] = ok(mapOf("customer" to customer(locked = true), "contract" to mapOf("contractNo" to "V1", "productId" to "k1")))
        loadCustomer()
        val activity = Robolectric.buildActivity(BankAccountActivity::class.java).setup().get()
        awaitCondition { activity.findViewById<View>(R.id.bank_account_no_account_container)!!.visibility == View.VISIBLE }
        assertTrue(activity.findViewById<View>(R.id.attention_view)!!.visibility == View.VISIBLE)
        assertTrue(!activity.findViewById<Button>(R.id.bank_account_no_account_button)!!.isEnabled)
        assertEquals(activity.getString(R.string.my_data_bank_account_locked_text), text(activity, R.id.info_text_mandatory))
    }

    @Test
    fun legitimationStartsPostIdentAndCopiesTheCode() {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), StartLegitimationActivity::class.java)
            .putExtra("start legitimation extra data", de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerResponse("A-1", "https://example.com/postident", "C0DE"))
        val start = Robolectric.buildActivity(StartLegitimationActivity::class.java, intent).setup().get()
        awaitCondition { text(start, R.id.start_legitimation_workflow_number) == "C0DE" }
        start.findViewById<Button>(R.id.start_legitimation_copy)!!.performClick()
        val clipboard = start.getSystemService(android.content.ClipboardManager::class.java)!!
        awaitCondition { clipboard.primaryClip != null }
        assertEquals("C0DE", clipboard.primaryClip!!.getItemAt(0).text.toString())
        start.findViewById<Button>(R.id.start_legitimation_open_postident)!!.performClick()
        var next: Intent? = null
        awaitCondition { next = shadowOf(start).nextStartedActivity; next != null }
        assertEquals("https://example.com/postident", next!!.dataString)
    }

    @Test
    fun aRefusedIbanIsShownAtItsField() {
        loadCustomer()
        replies["POST /v12/checkaccountdata"] = error(400, 710, "Diese IBAN ist uns nicht bekannt.")
        val change = Robolectric.buildActivity(de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountActivity::class.java).setup().get()
        val iban = change.findViewById<EditText>(R.id.change_bank_account_iban_value)!!
        iban.setText("DE89370400440532013000")
        change.findViewById<android.widget.CheckBox>(R.id.change_bank_account_terms_accept_sepa)!!.isChecked = true
        shadowOf(change).clickMenuItem(R.id.action_edit_bank_account_done)
        awaitCondition { inputError(iban) != null }
        assertEquals("Diese IBAN ist uns nicht bekannt.", inputError(iban))
        assertTrue(server.requests.none { it.path == "/v12/updatebankaccount" })
        assertTrue(!change.isFinishing)
    }
}
