/*
 * Drives the older customer-data screens and the SIM activation of a new customer with Robolectric
 * against a local StandInBackend. Before each test, setUp starts the backend, builds the app graph
 * for its address and logs in. It logs in by posting a password grant directly and writing the
 * returned tokens and customer id into SystemDataStore. Screens load their data asynchronously, so
 * each step waits with awaitCondition before reading or typing. The tests then check the shown
 * texts and the requests the backend recorded, which sent filters by path. The activation test
 * walks screen by screen: it takes each started Intent and builds the next activity from it, so
 * every screen gets the extras its predecessor put there.
 */
package de.talvovio.meincongstar.features

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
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

    /**
     * Base address returned by StandInBackend.start(); request paths are appended to it directly,
     * so it serves as the URL prefix.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        // Started first because both the app graph and the login below need its address.
        backend = StandInBackend.start()
        // Must run before logIn, which reads SystemDataStore through inject and so needs the graph
        // in place.
        setUpAppGraph(backend)
        // Every test starts signed in; the new-customer activation clears the access token again
        // itself.
        logIn(backend, "erika.muster", "Sommer2024!")
    }

    /** Signs in at the backend as the older login does and keeps the session as it does. */
    private fun logIn(backend: String, userName: String, password: String) {
        // Form-encoded password grant carrying the user name, the password and the scope "app".
        val form = okhttp3.FormBody.Builder().add("grant_type", "password").add("username", userName).add("password", password).add("scope", "app").build()
        // execute() blocks the test thread until the backend answers, so the tokens exist before
        // any activity is built.
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(backend + "v12/login").post(form).build()).execute()
        // The answer must have a JSON body; a missing field makes asString fail with a
        // NullPointerException and ends setUp.
        val tokens = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
        inject<SystemDataStore>().apply {
            setAccessToken(tokens["access_token"].asString)
            setRefreshToken(tokens["refresh_token"].asString)
            // The customer id goes straight into the store's state, the way a completed login
            // would leave it.
            customerIdState.value = tokens["customerId"].asString
        }
    }

    /**
     * Runs after every test; the next setUp starts the backend again.
     */
    @After
    fun tearDown() = StandInBackend.shutdown()

    /** The requests of [path] that reached the backend. */
    private fun sent(path: String) = StandInBackend.receivedRequests().filter { it.path == path }

    /** Loads the customer as the overview would, in the scope of a first activity. */
    private fun loadCustomer() {
        // Built only to give the injector an activity scope; the test never reads its views.
        val first = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        // Asks the Injector bound to that activity's class for a CustomerModel under its
        // registered key.
        val model = de.talvovio.injection.Injector[first.javaClass].createDependency<CustomerModel>(
            CustomerModel::class.java, de.talvovio.injection.Keys[CustomerModel::class.java])
        var done = false
        // Success sets done; an error is rethrown from the error callback instead of being
        // dropped.
        model.loadCustomerWithMaxAge(0).subscribe({ done = true }, { throw it })
        // Blocks until the load finishes, so the screens built afterwards find the customer
        // already loaded.
        awaitCondition { done }
    }

    /**
     * The !! fails the test with a NullPointerException when the id is missing from the activity's
     * layout.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun customerDataAndChangeOfTheEmail() {
        loadCustomer()
        val data = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        // The e-mail is the value waited for, so the fields asserted just after are expected to be
        // filled by the same time.
        awaitCondition { text(data, R.id.tv_my_data_customer_email_value) == "erika.mustermann@example.org" }
        assertEquals("Frau Erika Mustermann", text(data, R.id.tv_my_data_customer_name_value))
        // The address is shown as street and number, a line break, then zip code and city.
        assertEquals("Hauptstraße 5\n53111 Bonn", text(data, R.id.tv_my_data_customer_address_value))
        assertEquals("0151 11111111", text(data, R.id.tv_my_data_customer_mobile_number_value))

        val change = Robolectric.buildActivity(ChangeContactDataActivity::class.java).setup().get()
        val emailField = change.findViewById<EditText>(R.id.change_contact_data_email_value)!!
        // The field is prefilled asynchronously; typing before that could be overwritten by the
        // prefill.
        awaitCondition { emailField.text.toString() == "erika.mustermann@example.org" }
        emailField.setText("neu@example.com")
        // The repetition field appears only once the e-mail differs from the stored one, so the
        // test waits for it before filling it.
        awaitCondition { change.findViewById<View>(R.id.change_contact_data_email_repetition_title)!!.visibility == View.VISIBLE }
        change.findViewById<EditText>(R.id.change_contact_data_email_repetition_value)!!.setText("neu@example.com")
        // Pressing the done item submits the form; success finishes the screen with RESULT_OK.
        shadowOf(change).clickMenuItem(R.id.action_edit_contact_data_done)
        awaitCondition { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // single() demands exactly one updatecontact request. Its body must carry the new e-mail
        // and must not contain "address".
        assertTrue(sent("v12/updatecontact").single().let { it.body.contains("neu@example.com") && !it.body.contains("address") })
        // Loads the customer again, so the fresh data screen shows the changed e-mail.
        loadCustomer()
        val shown = Robolectric.buildActivity(CustomerDataActivity::class.java).setup().get()
        awaitCondition { text(shown, R.id.tv_my_data_customer_email_value) == "neu@example.com" }
    }

    @Test
    fun pinPuks() {
        loadCustomer()
        val activity = Robolectric.buildActivity(PinPuksActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.content_view)!!
        // The list for this customer holds a single SIM entry.
        awaitCondition { list.childCount == 1 }
        assertEquals("87654321", list.getChildAt(0).findViewById<TextView>(R.id.pin_puk_puk1)!!.text.toString())
        assertEquals("0151 11111111", text(activity, R.id.pinpuks_msisdn))
    }

    @Test
    fun legiPinIsShownAndChanged() {
        loadCustomer()
        val activity = Robolectric.buildActivity(LegiPinActivity::class.java).setup().get()
        awaitCondition { text(activity, R.id.legi_pin_value) == "4711" }
        // The edit item opens the text field that the next step fills.
        shadowOf(activity).clickMenuItem(R.id.action_edit_legi_pin)
        activity.findViewById<EditText>(R.id.legi_pin_edit_text)!!.setText("1357")
        shadowOf(activity).clickMenuItem(R.id.action_done_legi_pin)
        awaitCondition { text(activity, R.id.legi_pin_value) == "1357" }
        // At least one POST to the legipin path must carry the new PIN.
        assertTrue(sent("v12/legipin").any { it.method == "POST" && it.body.contains("1357") })
    }

    @Test
    fun bankAccountIsShownAndChanged() {
        loadCustomer()
        val activity = Robolectric.buildActivity(BankAccountActivity::class.java).setup().get()
        awaitCondition { text(activity, R.id.bank_account_iban_value) == "DE02120300000000202051" }
        assertEquals("Frau Erika Mustermann", text(activity, R.id.bank_account_holder_value))
        assertEquals("M-1000001", text(activity, R.id.bank_account_mandate_id_value))

        val change = Robolectric.buildActivity(ChangeBankAccountActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.change_bank_account_iban_value)!!.setText("DE89370400440532013000")
        // The SEPA checkbox is ticked before the done item is pressed.
        change.findViewById<android.widget.CheckBox>(R.id.change_bank_account_terms_accept_sepa)!!.isChecked = true
        shadowOf(change).clickMenuItem(R.id.action_edit_bank_account_done)
        awaitCondition { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // The request must carry the typed IBAN and also a BIC that the test never typed.
        assertTrue(sent("v12/updatebankaccount").single().body.let { it.contains("DE89370400440532013000") && it.contains("COBADEFFXXX") })
    }

    @Test
    fun simActivationOfANewCustomer() {
        // setUp signed in, so the token is cleared to run the activation as someone without a
        // login.
        inject<SystemDataStore>().setAccessToken(null)
        val addSim = Robolectric.buildActivity(AddSimCardActivity::class.java).setup().get()
        addSim.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("01768888888")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("24681357")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        var next: Intent? = null
        // nextStartedActivity is read inside the condition and kept in next, because each call
        // returns a started Intent only once.
        awaitCondition { next = shadowOf(addSim).nextStartedActivity; next != null }
        assertEquals(AddPosSimCardActivity::class.java.name, next!!.component!!.className)

        // Building from the Intent hands the previous screen's extras to this one.
        val pos = Robolectric.buildActivity(AddPosSimCardActivity::class.java, next).setup().get()
        awaitCondition { text(pos, R.id.add_pos_sim_card_product) == "Prepaid S" }
        pos.findViewById<Button>(R.id.add_pos_sim_card_button)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(pos).nextStartedActivity; next != null }
        assertEquals(AddSimCardTutorialActivity::class.java.name, next!!.component!!.className)

        val tutorial = Robolectric.buildActivity(AddSimCardTutorialActivity::class.java, next).setup().get()
        // The primary button's text stays empty until the screen has loaded, so it is not clicked
        // before then.
        awaitCondition { tutorial.findViewById<Button>(R.id.add_sim_card_tutorial_primary_button)!!.text.isNotEmpty() }
        tutorial.findViewById<Button>(R.id.add_sim_card_tutorial_primary_button)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(tutorial).nextStartedActivity; next != null }
        assertEquals(CreateCustomerActivity::class.java.name, next!!.component!!.className)

        val create = Robolectric.buildActivity(CreateCustomerActivity::class.java, next).setup().get()
        create.findViewById<android.widget.RadioButton>(R.id.create_customer_salutation_female)!!.performClick()
        create.findViewById<EditText>(R.id.create_customer_first_name_value)!!.setText("Erika")
        create.findViewById<EditText>(R.id.create_customer_last_name_value)!!.setText("Muster")
        // The birthday has no plain text field here, so it is written into the activity's view
        // model directly.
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
        // Picking the only proposal finishes the screen at once, which the next line checks
        // without waiting.
        proposals.getChildAt(0).performClick()
        assertTrue(select.isFinishing)
        val selectResult = shadowOf(select).resultIntent
        // Hands the chosen address back to the customer screen as the result of the Intent that
        // started the address check. That result makes the customer screen go on to the login
        // step.
        shadowOf(create).receiveResult(next, Activity.RESULT_OK, selectResult)
        next = null
        awaitCondition { next = shadowOf(create).nextStartedActivity; next != null }
        assertEquals(CreateLoginActivity::class.java.name, next!!.component!!.className)

        // Turned before the entry, the screen still checks it: a user name too short is refused here.
        val login = Robolectric.buildActivity(CreateLoginActivity::class.java, next).setup().recreate().get()
        // "neu1" is refused as too short, so the continue click below starts nothing.
        login.findViewById<EditText>(R.id.create_login_username_value)!!.setText("neu1")
        login.findViewById<EditText>(R.id.create_login_password_value)!!.setText("Sommer2024!")
        login.findViewById<Button>(R.id.create_login_continue)!!.performClick()
        // The refusal shows up as validation errors in the view model, not as a started screen.
        assertTrue(login.viewModel.validationController.hasValidationErrors())
        // A longer user name passes, and continue now opens the confirmation.
        login.findViewById<EditText>(R.id.create_login_username_value)!!.setText("erika.neu1")
        login.findViewById<EditText>(R.id.create_login_password_value)!!.setText("Sommer2024!")
        login.findViewById<Button>(R.id.create_login_continue)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(AddSimCardConfirmActivity::class.java.name, next!!.component!!.className)

        val confirm = Robolectric.buildActivity(AddSimCardConfirmActivity::class.java, next).setup().get()
        // The typed street was "Hauptstr", but "Hauptstraße" is expected, so the confirmation
        // shows the picked proposal's spelling.
        awaitCondition { text(confirm, R.id.create_customer_confirm_address) == "Hauptstraße 5, 50667 Köln" }
        // Both switches are set before submitting.
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_terms_switch)!!.isChecked = true
        confirm.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.accept_withdrawal_switch)!!.isChecked = true
        confirm.findViewById<Button>(R.id.create_customer_confirm_submit)!!.performClick()
        next = null
        awaitCondition { next = shadowOf(confirm).nextStartedActivity; next != null }
        assertEquals(StartLegitimationActivity::class.java.name, next!!.component!!.className)

        val start = Robolectric.buildActivity(StartLegitimationActivity::class.java, next).setup().get()
        // The workflow and order numbers come from the order's answer.
        awaitCondition { text(start, R.id.start_legitimation_workflow_number) == "PI0001" }
        assertEquals("A-1", text(start, R.id.start_legitimation_order_number))
        // The chosen user name is stored on the device.
        assertEquals("erika.neu1", inject<SystemDataStore>().getUserName())
        // The new customer logs in with the chosen login data and has the SIM card's contract.
        val form = okhttp3.FormBody.Builder().add("grant_type", "password").add("username", "erika.neu1").add("password", "Sommer2024!").build()
        // Logs in as the new account without the scope field; status 200 shows the account exists
        // at the backend.
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(backend + "v12/login").post(form).build()).execute()
        assertEquals(200, answer.code)
    }

    @Test
    fun simActivationWithAWrongAndTheRightPuk() {
        // Unlike the previous test, this one runs with setUp's login in place.
        val addSim = Robolectric.buildActivity(AddSimCardActivity::class.java).setup().get()
        addSim.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("015122222222")
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("11111111")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        // A wrong PUK shows the validation error on the same screen and opens nothing.
        awaitCondition { text(addSim, R.id.add_sim_error).isNotEmpty() }
        assertEquals(addSim.getString(R.string.add_sim_card_validation_error), text(addSim, R.id.add_sim_error))
        assertEquals(null, shadowOf(addSim).nextStartedActivity)

        // Only the PUK is corrected; the number typed earlier stays in its field.
        addSim.findViewById<EditText>(R.id.add_sim_puk)!!.setText("11223344")
        addSim.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        var next: Intent? = null
        awaitCondition { next = shadowOf(addSim).nextStartedActivity; next != null }
        // For a signed-in customer the matching card opens contract details, with the contract id
        // as an extra.
        assertEquals(de.talvovio.meincongstar.features.contracts.ContractDetailsActivity::class.java.name, next!!.component!!.className)
        assertEquals("2000002", next!!.getStringExtra("contract id"))
        // Two checks reached the customer-scoped validate path, one for each submit, the wrong PUK
        // included.
        assertEquals(2, sent("v12/customers/1000001/sim/validate").size)
    }

    /**
     * ViewModelProvider(this) returns the view model the activity itself holds, so values written
     * to it reach the screen.
     */
    private fun CreateCustomerActivity.viewModel() =
        androidx.lifecycle.ViewModelProvider(this)[de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel::class.java]
}
