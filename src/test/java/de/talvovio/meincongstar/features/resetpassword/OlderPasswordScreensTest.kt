package de.talvovio.meincongstar.features.resetpassword

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.StandInBackend
import com.google.android.material.textfield.TextInputLayout
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.changepassword.ChangePasswordActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The older app's password screens against the stand-in backend: the reset in three steps (number,
 * code texted to it with a wrong one refused, new password) that ends logged in, and the change of
 * the logged-in customer's password, with one the backend's rules refuse, after which the old one
 * no longer logs in.
 */
@RunWith(RobolectricTestRunner::class)
class OlderPasswordScreensTest {

    /**
     * Base URL returned by StandInBackend.start; loginRequest appends "v12/login" to it directly,
     * so any separator has to be part of this value.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        // The backend is started first because setUpAppGraph is handed its URL.
        backend = StandInBackend.start()
        setUpAppGraph(backend)
        // The app's data store lives in the application scope, as the app's start puts it there.
        inject<SystemDataStore>()
    }

    /**
     * Pairs with the start in setUp, so there is one backend per test.
     */
    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun resetWithTheTextedCodeEndsLoggedInWithTheNewPassword() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        val first = Robolectric.buildActivity(ResetPasswordFirstStepActivity::class.java).setup().get()
        first.findViewById<EditText>(R.id.reset_password_step_1_msisdn_edit_text)!!.setText("015111111111")
        first.findViewById<View>(R.id.submit_button)!!.performClick()

        // Building step 2 from the Intent step 1 started gives it whatever extras step 1 put
        // there.
        val second = Robolectric.buildActivity(ResetPasswordSecondStepActivity::class.java, awaitStarted(first)).setup().get()
        // single() also asserts that exactly one code was texted to the number in this test.
        val code = StandInBackend.codesSentTo("015111111111").single()
        val codeField = second.findViewById<EditText>(R.id.reset_password_step_2_confirmation_code_edit_text)!!
        // Picks a code that always differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        codeField.setText(if (code == "000000") "111111" else "000000")
        second.findViewById<View>(R.id.submit_button)!!.performClick()
        // The refusal arrives only after the backend answers, so the test waits for the layout's
        // error before comparing it.
        awaitCondition { inputError(codeField) != null }
        assertEquals(second.getString(R.string.reset_password_step_2_invalid_code), inputError(codeField))
        codeField.setText(code)
        second.findViewById<View>(R.id.submit_button)!!.performClick()

        val third = Robolectric.buildActivity(ResetPasswordThirdStepActivity::class.java, awaitStarted(second)).setup().get()
        third.findViewById<EditText>(R.id.reset_password_step_3_password_edit_text)!!.setText("Fruehling2025!")
        third.findViewById<View>(R.id.reset_password_step_3_button)!!.performClick()
        // Polls until the latest dialog's message is the success text, which is null while no
        // AlertDialog is showing.
        awaitCondition { dialogText() == third.getString(R.string.reset_password_step_3_successful_dialog_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // nextStartedActivity takes the next intent off the shadow's queue, so later polls may
        // return null; "?: started" keeps the last one seen.
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(third).nextStartedActivity ?: started
            started?.component?.className == ContractsActivity::class.java.name
        }
        assertEquals(ContractsActivity::class.java.name, started?.component?.className)
        // Logged in with the new password, the contract list of the customer is loaded.
        val sent = StandInBackend.receivedRequests()
        // indexOfLast picks the most recent login, the one made with the new password after the
        // reset.
        val login = sent.indexOfLast { it.path == "v12/login" }
        // In the form body '!' is encoded as %21; the body serves as the failure message.
        assertTrue(sent[login].body, sent[login].body.contains("password=Fruehling2025%21"))
        // drop(login) limits the search to the login and the requests after it, where the customer
        // 1000001's contracts must be fetched.
        assertTrue(sent.toString(), sent.drop(login).any { it.path.startsWith("v12/customers/1000001/contracts") })
    }

    @Test
    fun changedPasswordReplacesTheOldOneAndTheBackendsRulesAreShown() {
        // The session must already be stored when ChangePasswordActivity is built, so that it acts
        // for a logged-in customer.
        logIn("erika.muster", "Sommer2024!")
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        val newPassword = change.findViewById<EditText>(R.id.change_password_edit_text_new_password)!!
        change.findViewById<EditText>(R.id.change_password_edit_text_old_password)!!.setText("Sommer2024!")
        // "sommer" is sent to the backend; the expected error is the backend's own wording, not an
        // app string resource.
        newPassword.setText("sommer")
        change.findViewById<EditText>(R.id.change_password_edit_text_new_password_repetition)!!.setText("sommer")
        change.findViewById<View>(R.id.change_password_submit_button)!!.performClick()
        awaitCondition { inputError(newPassword) != null }
        assertEquals("Das Passwort ist zu kurz.", inputError(newPassword))

        newPassword.setText("Fruehling2025!")
        change.findViewById<EditText>(R.id.change_password_edit_text_new_password_repetition)!!.setText("Fruehling2025!")
        change.findViewById<View>(R.id.change_password_submit_button)!!.performClick()
        // The activity finishes once the change succeeds, and its result code is checked
        // afterwards.
        awaitCondition { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)

        // After the change, the old password is refused with 400 and the new one is accepted with
        // 200.
        assertEquals(400, login("erika.muster", "Sommer2024!"))
        assertEquals(200, login("erika.muster", "Fruehling2025!"))
    }

    /** Signs in at the backend as the older login does and keeps the session as it does. */
    private fun logIn(userName: String, password: String) {
        // Uses a plain OkHttpClient outside the app graph; the JSON body must contain
        // access_token, refresh_token and customerId, or the lookups below fail.
        val answer = OkHttpClient().newCall(loginRequest(userName, password)).execute()
        val tokens = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
        inject<SystemDataStore>().apply {
            setAccessToken(tokens["access_token"].asString)
            setRefreshToken(tokens["refresh_token"].asString)
            customerIdState.value = tokens["customerId"].asString
            storeLoginData(userName)
        }
    }

    /** The status of a login with these credentials. */
    private fun login(userName: String, password: String) = OkHttpClient().newCall(loginRequest(userName, password)).execute().use { it.code }

    /**
     * Form fields grant_type=password and scope=app, shared by logIn and login.
     */
    private fun loginRequest(userName: String, password: String) = Request.Builder().url(backend + "v12/login")
        .post(FormBody.Builder().add("grant_type", "password").add("username", userName).add("password", password).add("scope", "app").build())
        .build()

    /**
     * Polls until the shadow reports a started activity; because nextStartedActivity consumes it,
     * the returned Intent is the oldest one not yet taken.
     */
    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        // Non-null here, since the condition only passes once started is set.
        return started!!
    }

    /**
     * The EditText sits below an inner frame of its TextInputLayout, so the parents are walked up
     * until one is found; the cast throws if there is no such ancestor.
     */
    private fun inputError(edit: EditText): String? {
        var parent = edit.parent
        while (parent != null && parent !is TextInputLayout) parent = parent.parent
        return (parent as TextInputLayout).error?.toString()
    }

    /**
     * Null when there is no dialog or the latest one is not an AlertDialog, so it can be polled
     * safely before the dialog appears.
     */
    private fun dialogText(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
