// Until the stand-in backend serves the v12 paths of these screens, a scripted local server answers them.
package de.talvovio.meincongstar.features

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.customerdata.CustomerDataActivity
import de.talvovio.meincongstar.features.changecontactdata.ChangeContactDataActivity
import de.talvovio.meincongstar.features.pinpuks.PinPuksActivity
import de.talvovio.meincongstar.features.legipin.LegiPinActivity
import de.talvovio.meincongstar.features.bankaccount.BankAccountActivity
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountActivity
import de.talvovio.meincongstar.features.activatesim.AddSimCardActivity
import de.talvovio.meincongstar.features.activatesim.AddPosSimCardActivity
import de.talvovio.meincongstar.features.activatesim.AddSimCardTutorialActivity
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerActivity
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginActivity
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmActivity
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationActivity
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.Button

/**
 * The older customer-data screens and the SIM activation of a new customer, each from its start:
 * contact data shown and the e-mail changed, PINs and PUKs, the legitimation PIN shown and changed,
 * the bank account shown and changed, and a new SIM card through customer data, address check,
 * login data and order to the PostIdent start.
 */
@RunWith(RobolectricTestRunner::class)
class OlderDataScreensTest {

    private lateinit var server: LocalServer
    private val gson = Gson()
    private var email = "erika@example.com"
    private var legiPin: String? = "4711"
    private var iban: String? = "DE02120300000000202051"
    private var bankDataLocked = false
    private var bic: String? = null

    private fun customer() = mapOf(
        "customerNo" to "1000", "userName" to "erika.muster", "salutation" to "FEMALE", "firstName" to "Erika",
        "lastName" to "Muster", "email" to email, "street" to "Hauptstr.", "houseNumber" to "5", "zip" to "50667",
        "city" to "Köln", "phone" to mapOf("areaCode" to "0221", "lineNumber" to "123456"), "contactDataLocked" to false,
        "bankDataLocked" to bankDataLocked
    )

    private fun contract() = mapOf(
        "contractNo" to "V1", "productId" to "k1", "msisdn" to mapOf("areaCode" to "0151", "cli" to "11111111"),
        "bankAccount" to iban?.let { mapOf("iban" to it, "mandate" to "M-1") }
    )

    private fun answer(request: LocalServer.Request): LocalServer.Reply {
        val body = runCatching { gson.fromJson(request.body, Map::class.java) }.getOrNull()
        fun ok(value: Any?) = LocalServer.Reply(200, gson.toJson(value), mapOf("Content-Type" to "application/json"))
        return when ("${request.method} ${request.path}") {
            "GET /v12/load" -> ok(mapOf("customer" to customer(), "contract" to contract()))
            "POST /v12/updatecontact" -> { (body?.get("email") as? String)?.let { email = it }; ok(mapOf("message" to "ok")) }
            "GET /v12/customers/c1/contracts/k1/pinpuks" -> ok(listOf(mapOf("pin1" to "1234", "puk1" to "12345678", "pin2" to "5678", "puk2" to "87654321")))
            "GET /v12/legipin" -> ok(mapOf("legiPin" to legiPin))
            "POST /v12/legipin" -> { legiPin = body?.get("legiPin") as String; ok(emptyMap<String, Any>()) }
            "POST /v12/checkaccountdata" -> ok(mapOf("iban" to body?.get("iban"), "bic" to "COBADEFFXXX"))
            "POST /v12/updatebankaccount" -> { iban = body?.get("iban") as String; bic = body["bic"] as String?; ok(emptyMap<String, Any>()) }
            "POST /v12/sim/validate" -> ok(mapOf("productId" to "P1", "productName" to "Prepaid S", "pos" to true,
                "forwardToWebWithMnpUrl" to "https://example.com/mnp", "totalCharge" to 10.0,
                "recurringPrice" to mapOf("chargedPrice" to 9.99)))
            "POST /v12/addresscheck" -> ok(mapOf("matchingAddresses" to listOf(mapOf("matchingQuality" to 0.8, "street" to "Hauptstraße", "houseNumber" to "5", "zip" to "50667", "city" to "Köln"))))
            "POST /v12/credentials/validate" -> ok(emptyMap<String, Any>())
            "POST /v12/customers" -> ok(mapOf("orderNumber" to "A-1", "identificationUrl" to "https://example.com/postident", "identificationCode" to "C0DE"))
            else -> LocalServer.Reply(404, "{\"errorCode\":404,\"errorText\":\"unknown\"}")
        }
    }

    @Before
    fun setUp() {
        server = LocalServer(::answer)
        setUpAppGraph(server.url)
        inject<SystemDataStore>().apply {
            setAccessToken("token")
            customerIdState.value = "c1"
        }
    }

    @After
    fun tearDown() = server.close()

    /** Loads the customer as the overview would, in the scope of a first activity. */
    private fun loadCustomer() {
        val first = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        val model = de.talvovio.injection.Injector[first.javaClass].createDependency<CustomerModel>(
            CustomerModel::class.java, de.talvovio.injection.Keys[CustomerModel::class.java])
        var done = false
        model.loadCustomerWithMaxAge(0).subscribe({ done = true }, { throw it })
        awaitCondition { done }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun customerDataAndChangeOfTheEmail() {
        loadCustomer()
        val data = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        awaitCondition { text(data, R.id.tv_my_data_customer_email_value) == "erika@example.com" }
        assertEquals("Frau Erika Muster", text(data, R.id.tv_my_data_customer_name_value))
        assertEquals("Hauptstr. 5\n50667 Köln", text(data, R.id.tv_my_data_customer_address_value))
        assertEquals("0221 123456", text(data, R.id.tv_my_data_customer_land_line_value))

        val change = Robolectric.buildActivity(ChangeContactDataActivity::class.java).setup().get()
        val emailField = change.findViewById<EditText>(R.id.change_contact_data_email_value)!!
        awaitCondition { emailField.text.toString() == "erika@example.com" }
        emailField.setText("neu@example.com")
        awaitCondition { change.findViewById<View>(R.id.change_contact_data_email_repetition_title)!!.visibility == View.VISIBLE }
        change.findViewById<EditText>(R.id.change_contact_data_email_repetition_value)!!.setText("neu@example.com")
        shadowOf(change).clickMenuItem(R.id.action_edit_contact_data_done)
        awaitCondition { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals("neu@example.com", email)
        assertTrue(server.requests.any { it.path == "/v12/updatecontact" && it.body.contains("neu@example.com") && !it.body.contains("address") })
    }

    @Test
    fun pinPuks() {
        loadCustomer()
        val activity = Robolectric.buildActivity(PinPuksActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.content_view)!!
        awaitCondition { list.childCount == 1 }
        assertEquals("12345678", list.getChildAt(0).findViewById<TextView>(R.id.pin_puk_puk1)!!.text.toString())
        assertEquals("0151 11111111", text(activity, R.id.pinpuks_msisdn))
    }

    @Test
    fun legiPinIsShownAndChanged() {
        loadCustomer()
        val activity = Robolectric.buildActivity(LegiPinActivity::class.java).setup().get()
        awaitCondition { text(activity, R.id.legi_pin_value) == "4711" }
        shadowOf(activity).clickMenuItem(R.id.action_edit_legi_pin)
        activity.findViewById<EditText>(R.id.legi_pin_edit_text)!!.setText("1234")
        shadowOf(activity).clickMenuItem(R.id.action_done_legi_pin)
        awaitCondition { legiPin == "1234" && text(activity, R.id.legi_pin_value) == "1234" }
        assertEquals("1234", text(activity, R.id.legi_pin_value))
    }

    @Test
    fun bankAccountIsShownAndChanged() {
        loadCustomer()
        val activity = Robolectric.buildActivity(BankAccountActivity::class.java).setup().get()
        awaitCondition { text(activity, R.id.bank_account_iban_value) == "DE02120300000000202051" }
        assertEquals("Erika Muster".let { "Frau $it" }, text(activity, R.id.bank_account_holder_value))
        assertEquals("M-1", text(activity, R.id.bank_account_mandate_id_value))

        val change = Robolectric.buildActivity(ChangeBankAccountActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.change_bank_account_iban_value)!!.setText("DE89370400440532013000")
        change.findViewById<android.widget.CheckBox>(R.id.change_bank_account_terms_accept_sepa)!!.isChecked = true
        shadowOf(change).clickMenuItem(R.id.action_edit_bank_account_done)
        awaitCondition { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals("DE89370400440532013000", iban)
        assertEquals("COBADEFFXXX", bic)
    }

    @Test
    fun simActivationOfANewCustomer() {
        inject<SystemDataStore>().setAccessToken(null)
        val addSim = Robolectric.buildActivity(AddSimCardActivity::class.java).setup().get()
        addSim.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("015112345678")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("12345678")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        var next: Intent? = null
        awaitCondition { next = shadowOf(addSim).nextStartedActivity; next != null }
        assertEquals(AddPosSimCardActivity::class.java.name, next!!.component!!.className)

        val pos = Robolectric.buildActivity(AddPosSimCardActivity::class.java, next).setup().get()
        awaitCondition { text(pos, R.id.add_pos_sim_card_product) == "Prepaid S" }
        pos.findViewById<Button>(R.id.add_pos_sim_card_button)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(pos).nextStartedActivity; next != null }
        assertEquals(AddSimCardTutorialActivity::class.java.name, next!!.component!!.className)

        val tutorial = Robolectric.buildActivity(AddSimCardTutorialActivity::class.java, next).setup().get()
        awaitCondition { tutorial.findViewById<Button>(R.id.add_sim_card_tutorial_primary_button)!!.text.isNotEmpty() }
        tutorial.findViewById<Button>(R.id.add_sim_card_tutorial_primary_button)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(tutorial).nextStartedActivity; next != null }
        assertEquals(CreateCustomerActivity::class.java.name, next!!.component!!.className)

        val create = Robolectric.buildActivity(CreateCustomerActivity::class.java, next).setup().get()
        create.findViewById<android.widget.RadioButton>(R.id.create_customer_salutation_female)!!.performClick()
        create.findViewById<EditText>(R.id.create_customer_first_name_value)!!.setText("Erika")
        create.findViewById<EditText>(R.id.create_customer_last_name_value)!!.setText("Muster")
        create.viewModel().birthday.value = org.threeten.bp.LocalDate.of(1990, 1, 1)
        create.findViewById<EditText>(R.id.create_customer_street_value)!!.setText("Hauptstr")
        create.findViewById<EditText>(R.id.create_customer_house_number_value)!!.setText("5")
        create.findViewById<EditText>(R.id.create_customer_zip_value)!!.setText("50667")
        create.findViewById<EditText>(R.id.create_customer_city_value)!!.setText("Köln")
        create.findViewById<EditText>(R.id.create_customer_email_value)!!.setText("erika@example.com")
        create.findViewById<Button>(R.id.create_customer_continue)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(create).nextStartedActivity; next != null }
        assertEquals(SelectAddressActivity::class.java.name, next!!.component!!.className)

        val select = Robolectric.buildActivity(SelectAddressActivity::class.java, next).setup().get()
        val proposals = select.findViewById<RecyclerView>(R.id.address_check_proposals)!!
        awaitCondition { proposals.childCount == 1 }
        proposals.getChildAt(0).performClick()
        assertTrue(select.isFinishing)
        val selectResult = shadowOf(select).resultIntent
        shadowOf(create).receiveResult(next, Activity.RESULT_OK, selectResult)
        next = null
        awaitCondition { next = shadowOf(create).nextStartedActivity; next != null }
        assertEquals(CreateLoginActivity::class.java.name, next!!.component!!.className)

        val login = Robolectric.buildActivity(CreateLoginActivity::class.java, next).setup().get()
        login.findViewById<EditText>(R.id.create_login_username_value)!!.setText("erika.neu1")
        login.findViewById<EditText>(R.id.create_login_password_value)!!.setText("Sommer2024!")
        login.findViewById<Button>(R.id.create_login_continue)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(AddSimCardConfirmActivity::class.java.name, next!!.component!!.className)

        val confirm = Robolectric.buildActivity(AddSimCardConfirmActivity::class.java, next).setup().get()
        awaitCondition { text(confirm, R.id.create_customer_confirm_address) == "Hauptstraße 5, 50667 Köln" }
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_terms_switch)!!.isChecked = true
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_withdrawal_switch)!!.isChecked = true
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(confirm).nextStartedActivity; next != null }
        assertEquals(StartLegitimationActivity::class.java.name, next!!.component!!.className)

        val start = Robolectric.buildActivity(StartLegitimationActivity::class.java, next).setup().get()
        awaitCondition { text(start, R.id.start_legitimation_workflow_number) == "C0DE" }
        assertEquals("A-1", text(start, R.id.start_legitimation_order_number))
        assertEquals("erika.neu1", inject<SystemDataStore>().getUserName())
    }

    private fun CreateCustomerActivity.viewModel() =
        androidx.lifecycle.ViewModelProvider(this)[de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel::class.java]
}
