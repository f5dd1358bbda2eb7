package de.talvovio.meincongstar.features.resetpassword

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.ContextCompat
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A forgotten password, from the login: number and customer number, the code texted to the
 * number, a new password, and the login with it that follows.
 */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    /**
     * An empty compose rule launches nothing; launchApp starts the activity and the rule finds its
     * Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun resetEndsLoggedInWithTheNewPassword() {
        val activity = openStep3()
        activity.findViewById<EditText>(R.id.reset_password_step_3_password_edit_text)!!.setText("Fruehling2025!")
        activity.findViewById<View>(R.id.reset_password_step_3_button)!!.performClick()
        // The dialog's positive button is found by its label, looked up from the app's resources.
        val login = activityText(R.string.reset_password_step_3_successful_dialog_positive_button)
        awaitCondition { rule.onAllNodesWithText(login).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(login).tap()

        awaitRoute("contracts")
        // Each request's toString has the form "METHOD path"; containsAll ignores order and other
        // requests.
        val sent = StandInBackend.receivedRequests().map { it.toString() }
        assertTrue(sent.toString(), sent.containsAll(listOf("PUT passwords", "POST login-with-token")))
        // single() asserts that exactly one token login was sent.
        val loginWithToken = StandInBackend.receivedRequests().single { it.path == "login-with-token" }
        assertTrue(loginWithToken.body, loginWithToken.body.contains("password=Fruehling2025%21"))
        assertEquals("1000001", dataStore().customerId)
    }

    /** Step 3 marks each rule its view model checks: the button is on exactly when none is unmet. */
    @Test
    fun step3ShowsTheRulesItsButtonFollows() {
        val activity = openStep3()
        val field = activity.findViewById<EditText>(R.id.reset_password_step_3_password_edit_text)!!
        val button = activity.findViewById<View>(R.id.reset_password_step_3_button)!!
        val rules = activity.findViewById<ViewGroup>(R.id.input_rules_live_validation_password_container)!!
        // getDrawable returns a new instance each call, but drawables from the same resource share
        // a ConstantState, so icons are compared by it.
        val valid = ContextCompat.getDrawable(activity, R.drawable.ic_valid)!!.constantState
        // Lists, in row order, the text of each rule row whose icon is not the valid one.
        fun unmetRules() = (0 until rules.childCount).map { rules.getChildAt(it) }
            .filter { it.findViewById<ImageView>(R.id.check_mark_list_item_icon)!!.drawable.constantState != valid }
            .map { it.findViewById<TextView>(R.id.check_mark_list_item_text)!!.text.toString() }

        // mapOf keeps this order; the last password meets every rule, and each one before it is
        // expected to miss exactly the listed rule.
        mapOf(
            // '#' is not among the special characters the current rules allow.
            "Winterzeit77#" to listOf(activityText(R.string.create_login_input_rules_password_special_character)),
            "Winter77!" to listOf(activityText(R.string.create_login_input_rules_password_length)),
            "winterzeit777" to listOf(activityText(R.string.create_login_input_rules_password_character_groups)),
            "Winterzeit77!" to emptyList(),
        ).forEach { (password, unmet) ->
            field.setText(password)
            // waitForIdle inside the poll lets the view model update settle before the button's
            // state is read.
            awaitCondition { rule.waitForIdle(); button.isEnabled == unmet.isEmpty() }
            // The password itself serves as the assertion message, so a failure names the input.
            assertEquals(password, unmet, unmetRules())
            assertEquals(password, unmet.isEmpty(), button.isEnabled)
        }
    }

    /** From the login through step 1 and the texted code to step 3, whose views are then laid out. */
    private fun openStep3(): Activity {
        val scenario = launchApp()
        awaitRoute("login")
        // The tag is looked up in the unmerged tree, where it can sit on a node merged into its
        // parent's semantics.
        rule.onNodeWithTag("login password forgotten", useUnmergedTree = true).tap()
        awaitRoute("reset_password_step_1")
        rule.onNodeWithTag("reset password step 1 via sms phone number input field").performTextInput("015111111111")
        rule.onNodeWithTag("reset password step 1 via sms customer number input field").performTextInput("5000100001")
        // Scrolled into view first, since a tap is only performed on a node that is on screen.
        rule.onNodeWithTag("reset password step 1 via sms button label", useUnmergedTree = true).performScrollTo().tap()

        awaitRoute("validate_confirmation_code")
        // Leaving step 1 keeps the app's one activity open for the next steps.
        scenario.onActivity { assertFalse(it.isFinishing) }
        // last() takes the newest code, because the backend lives for the whole class and earlier
        // tests may have texted this number too.
        val code = StandInBackend.codesSentTo("015111111111").last()
        rule.onNodeWithTag("confirmation code input field").performTextInput(code)
        // Below the fold of Robolectric's small screen: the button's click action, as a screen reader would.
        rule.onNodeWithText(activityText(R.string.validate_confirmation_code_proceed)).performSemanticsAction(SemanticsActions.OnClick)

        awaitRoute("reset_password_step_3")
        lateinit var activity: Activity
        // onActivity runs on the main thread and hands over the activity that is current at that
        // moment.
        scenario.onActivity { activity = it }
        // Step 3's Views appear only after the route switches, so the test waits for its button.
        awaitCondition { rule.waitForIdle(); activity.findViewById<View>(R.id.reset_password_step_3_button) != null }
        return activity
    }

    /**
     * Strings come from the application's resources, so they need no activity.
     */
    private fun activityText(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Started once per class, so received requests and texted codes accumulate across the tests.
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
