package de.talvovio.meincongstar.features.login

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.testing.PhoneCredentialManager
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import obfuscated.resetToLogin
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.PasswordManager

/**
 * In the current app, with the phone's password manager: the password of a login is handed to
 * it, and at the next login it offers the password, which logs in once picked.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordManagerLoginTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aPasswordThePhoneKeptLogsInAtTheNextLogin() {
        // A phone with no password saved yet.
        PasswordManager.passwords().forEach { PasswordManager.delete(it.id) }
        launchApp(passwordManager = true)
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        awaitCondition { PasswordManager.passwords().isNotEmpty() }
        runOffMain { inject<AuthRepository>().logoutUser() }
        inject<NavController>().resetToLogin()
        StandInBackend.clearReceivedRequests()

        // The login screen asks the password manager, which offers the kept password.
        awaitCondition { PhoneCredentialManager.offer?.pick("max.muster") != null }

        awaitRoute("dashboard")
        val login = StandInBackend.receivedRequests().first { it.path == "login" }
        assertTrue(login.body, login.body.contains("username=max.muster") && login.body.contains("password=Winter2024%21"))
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
