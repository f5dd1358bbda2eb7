package de.talvovio.meincongstar.features.settings

import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contractselection.awaitView
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.CryptoKeepingBiometricPrompt
import de.talvovio.meincongstar.testing.DeviceKeyStore
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.passBiometricCheck
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.penny.R
import obfuscated.resetToLogin
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * In the current app: turning the biometric login on in the settings asks for the password
 * again, then for the fingerprint, and keeps the password for the fingerprint login, with the user
 * name it signs in with also where the login data are not kept.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** From the dashboard, "Mehr" and its "Einstellungen". */
    private fun openSettings() {
        rule.onNodeWithText("Mehr").tap()
        awaitCondition { shows("Einstellungen") }
        rule.onNodeWithText("Einstellungen").tap()
        rule.mainClock.advanceTimeBy(1_000)
        awaitRoute("settings")
    }

    /** The password asked again to set up the fingerprint login, then the finger: back to the settings. */
    private fun ActivityScenario<MainActivity>.confirmWithPasswordAndFinger(password: String) {
        onActivity {
            it.findViewById<EditText>(R.id.reauthenticate_password)!!.setText(password)
            it.findViewById<View>(R.id.reauthenticate_confirm_button)!!.performClick()
        }
        passBiometricCheck()
        awaitRoute("settings")
    }

    /** The key store stays in the JVM for the whole run; the next test starts without one. */
    @After
    fun tearDown() = DeviceKeyStore.remove()

    @Test
    @Config(shadows = [CryptoKeepingBiometricPrompt::class])
    fun turningBiometricLoginOnAsksForThePasswordAndKeepsItForTheFingerprint() {
        // Robolectric's phone can check a biometric; its key store is the one in memory.
        DeviceKeyStore.install()
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("erika.muster", "Sommer2024!")
            // The fingerprint login offered after the login is let go.
            awaitCondition { runCatching { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, "Abbrechen") }.isSuccess }
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat M")
            awaitRoute("dashboard")
            openSettings()

            app.tapView(rule, "Mit Fingerabdruck anmelden")
            awaitRoute("reauthentication")
            assertNotNull(app.awaitView(rule, "Bitte gib dein Passwort ein, um die Anmeldung mit Fingerabdruck einzurichten."))
            assertNull(dataStore().encryptedPassword.value)

            app.confirmWithPasswordAndFinger("Sommer2024!")
            assertFalse(dataStore().encryptedPassword.value.isNullOrEmpty())
        }
    }

    @Test
    @Config(shadows = [CryptoKeepingBiometricPrompt::class])
    fun theFingerprintLoginKeepsItsUserNameWhenTheLoginDataAreNotSaved() {
        DeviceKeyStore.install()
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("tim.wechsel", "Abschied2024!")
            awaitCondition { runCatching { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, "Abbrechen") }.isSuccess }
            awaitRoute("dashboard")
            openSettings()

            // "Anmeldedaten speichern" on and off again, then the fingerprint login on.
            app.tapView(rule, "Anmeldedaten speichern")
            app.tapView(rule, "Anmeldedaten speichern")
            awaitCondition { shows("OK") }
            rule.onNodeWithText("OK").tap()
            app.tapView(rule, "Mit Fingerabdruck anmelden")
            awaitRoute("reauthentication")
            assertNotNull(app.awaitView(rule, "Bitte gib dein Passwort ein, um die Anmeldung mit Fingerabdruck einzurichten."))
            app.confirmWithPasswordAndFinger("Abschied2024!")
            runOffMain { inject<AuthRepository>().logoutUser() }
            inject<NavController>().resetToLogin()
            assertNull(dataStore().getUserName())
            StandInBackend.clearReceivedRequests()

            // The login screen asks for the finger and logs him in with the stored user name.
            passBiometricCheck()
            awaitRoute("dashboard")
            val login = StandInBackend.receivedRequests().first()
            assertTrue(login.body, login.body.contains("username=tim.wechsel") && login.body.contains("password=Abschied2024%21"))
        }
    }
}
