/*
 * Logs in, jumps straight to the password change route through the injected NavController, and
 * fills the classic form's views, found by id. A weak new password must leave the submit button
 * disabled. A strong one enables it, and submitting returns to contracts with exactly one password
 * request recorded. The session is then ended and navigation reset to login, so the old password
 * can be tried again and must bring up the wrong-credentials message.
 */
package de.talvovio.meincongstar.features.changepassword

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.penny.R
import obfuscated.resetToLogin
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The password change of a logged-in customer, opened as the profile opens it: a new password
 * the app's rules refuse can't be sent, an accepted one replaces the old, which no longer logs in.
 */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun changedPasswordReplacesTheOldOne() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        // Navigating by path skips the dashboard and profile screens entirely.
        inject<NavController>().navigateToPath("change_password")
        awaitRoute("change_password")
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        // The form's views may not exist yet right after the route changes, so the lookup is
        // repeated after each idle until the button is there.
        awaitCondition { rule.waitForIdle(); activity.findViewById<View>(R.id.change_password_submit_button) != null }
        val submit = activity.findViewById<View>(R.id.change_password_submit_button)!!
        activity.findViewById<EditText>(R.id.change_password_edit_text_old_password)!!.setText("Sommer2024!")

        // Too short and of too few kinds of characters: the app doesn't let it be sent.
        activity.findViewById<EditText>(R.id.change_password_edit_text_new_password)!!.setText("sommer2025")
        // waitForIdle lets the input's validation run before isEnabled is read.
        rule.waitForIdle()
        assertFalse(submit.isEnabled)

        activity.findViewById<EditText>(R.id.change_password_edit_text_new_password)!!.setText("Fruehling2025!")
        awaitCondition { rule.waitForIdle(); submit.isEnabled }
        submit.performClick()
        awaitRoute("contracts")
        // Only requests whose text contains password count; the earlier login produced none, so
        // the list holds the change alone.
        assertEquals(listOf("PUT customers/1000001/password"), StandInBackend.receivedRequests().map { it.toString() }.filter { "password" in it })

        runOffMain { inject<AuthRepository>().logoutUser() }
        // Ending the session and resetting navigation brings back the login screen, so the next
        // logIn goes through the credentials check again.
        inject<NavController>().resetToLogin()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        // The message is read from the app's resources, so the check follows the app's own
        // wording; exactly one node must show it.
        val wrongCredentials = RuntimeEnvironment.getApplication().getString(R.string.login_error_wrong_credentials)
        awaitCondition { rule.onAllNodesWithText(wrongCredentials).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, rule.onAllNodesWithText(wrongCredentials).fetchSemanticsNodes().size)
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
