package de.talvovio.meincongstar.features.resetpassword

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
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

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun resetEndsLoggedInWithTheNewPassword() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.onNodeWithTag("login password forgotten", useUnmergedTree = true).tap()
        awaitRoute("reset_password_step_1")
        rule.onNodeWithTag("reset password step 1 via sms phone number input field").performTextInput("015111111111")
        rule.onNodeWithTag("reset password step 1 via sms customer number input field").performTextInput("5000100001")
        rule.onNodeWithTag("reset password step 1 via sms button label", useUnmergedTree = true).performScrollTo().tap()

        awaitRoute("validate_confirmation_code")
        val code = StandInBackend.codesSentTo("015111111111").single()
        rule.onNodeWithTag("confirmation code input field").performTextInput(code)
        // Below the fold of Robolectric's small screen: the button's click action, as a screen reader would.
        rule.onNodeWithText(activityText(R.string.validate_confirmation_code_proceed)).performSemanticsAction(SemanticsActions.OnClick)

        awaitRoute("reset_password_step_3")
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        awaitCondition { rule.waitForIdle(); activity.findViewById<View>(R.id.reset_password_step_3_button) != null }
        activity.findViewById<EditText>(R.id.reset_password_step_3_password_edit_text)!!.setText("Fruehling2025!")
        activity.findViewById<View>(R.id.reset_password_step_3_button)!!.performClick()
        val login = activityText(R.string.reset_password_step_3_successful_dialog_positive_button)
        awaitCondition { rule.onAllNodesWithText(login).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(login).tap()

        awaitRoute("contracts")
        val sent = StandInBackend.receivedRequests().map { it.toString() }
        assertTrue(sent.toString(), sent.containsAll(listOf("PUT passwords", "POST login-with-token")))
        val loginWithToken = StandInBackend.receivedRequests().single { it.path == "login-with-token" }
        assertTrue(loginWithToken.body, loginWithToken.body.contains("password=Fruehling2025%21"))
        assertEquals("1000001", dataStore().customerId)
    }

    private fun activityText(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
