package de.talvovio.meincongstar.features.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.awaitView
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J55 in the current app: turning the biometric login on in the settings asks for the password again. */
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

    @Test
    fun turningBiometricLoginOnAsksForReauthentication() {
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("erika.muster", "Sommer2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat M")
            awaitRoute("dashboard")
            rule.onNodeWithText("Mehr").tap()
            awaitCondition { shows("Einstellungen") }
            rule.onNodeWithText("Einstellungen").tap()
            rule.mainClock.advanceTimeBy(1_000)
            awaitRoute("settings")

            app.tapView(rule, "Mit Fingerabdruck anmelden")
            awaitRoute("reauthentication")
            assertNotNull(app.awaitView(rule, "Bitte gib dein Passwort ein, um die Anmeldung mit Fingerabdruck einzurichten."))
        }
    }
}
