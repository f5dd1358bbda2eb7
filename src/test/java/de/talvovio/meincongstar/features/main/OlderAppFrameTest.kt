package de.talvovio.meincongstar.features.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.ForcedUpdate
import backend.StandInBackend
import com.google.android.material.navigation.NavigationView
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.testing.CryptoKeepingBiometricPrompt
import de.talvovio.meincongstar.testing.DeviceKeyStore
import de.talvovio.meincongstar.testing.PhoneCredentialManager
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.passBiometricCheck
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import phone.PasswordManager

/**
 * The older app's frame against the stand-in backend: logging in leads to the contract list,
 * choosing a contract opens the overview with its navigation drawer, and a wrong password is
 * reported on the login screen. The password of a login, kept by the phone's password manager,
 * logs in at the next login, and so does the fingerprint after a logout. A login refused for the
 * app's version asks for the update.
 */
@RunWith(RobolectricTestRunner::class)
class OlderAppFrameTest {

    @Before
    fun setUp() {
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun loginLeadsToTheContractsAndAChosenContractToTheOverviewWithItsDrawer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, "erika.muster", "Sommer2024!")

        val contractsIntent = awaitStarted(login)
        assertEquals(ContractsActivity::class.java.name, contractsIntent.component?.className)

        val contracts = Robolectric.buildActivity(ContractsActivity::class.java, contractsIntent).setup().get()
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        awaitCondition { list.childCount == 2 }
        assertEquals(listOf("0151 11111111", "0151 22222222"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.contracts_item_title)!!.text.toString()
        })

        list.getChildAt(1).performClick()
        val dashboardIntent = awaitStarted(contracts)
        assertEquals(DashboardActivity::class.java.name, dashboardIntent.component?.className)

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, dashboardIntent).setup().get()
        val drawer = dashboard.findViewById<NavigationView>(R.id.main_drawer)!!
        assertTrue(drawer.menu.findItem(R.id.drawer_item_consumption).isChecked)
        assertEquals("Vertragsauswahl", drawer.menu.findItem(R.id.drawer_item_contracts).title.toString())
        val tariff = drawer.getHeaderView(0).findViewById<TextView>(R.id.navigation_header_service_name)!!
        awaitCondition { tariff.text.toString() == "Allnet Flat S" }
        assertEquals("Allnet Flat S", tariff.text.toString())
    }

    @Test
    fun aWrongPasswordIsReported() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, "erika.muster", "falsch")

        val error = login.findViewById<TextView>(R.id.login_error_text)!!
        awaitCondition { error.visibility == View.VISIBLE }
        assertEquals("Benutzername oder Passwort ist falsch.", error.text.toString())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aPasswordThePhoneKeptLogsInAtTheNextLogin() {
        // A phone with no password saved yet.
        PasswordManager.passwords().forEach { PasswordManager.delete(it.id) }
        // The system prompts open over the activity shown, which the app learns as its initializer has it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(inject<ForegroundActivityProvider>().ForegroundActivityLifecycleCallback())
        val first = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(first, "erika.muster", "Sommer2024!")
        awaitStarted(first)
        // The app hands the password to the phone's password manager after the login.
        awaitCondition { PasswordManager.passwords().isNotEmpty() }
        runOffMain { inject<AuthRepository>().logoutUser() }
        StandInBackend.clearReceivedRequests()

        // The next login screen asks the phone's password manager, which offers the kept password.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        awaitCondition { PhoneCredentialManager.offer?.pick("erika.muster") != null }

        assertEquals(ContractsActivity::class.java.name, awaitStarted(login).component?.className)
        val request = StandInBackend.receivedRequests().first { it.path == "v12/login" }
        assertTrue(request.body, request.body.contains("username=erika.muster") && request.body.contains("password=Sommer2024%21"))
    }

    @Test
    @Config(shadows = [CryptoKeepingBiometricPrompt::class])
    fun theFingerprintLogsInAtTheLoginAfterALogout() {
        // The phone's key store and finger; its prompts open over the activity that asks.
        DeviceKeyStore.install()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(inject<ForegroundActivityProvider>().ForegroundActivityLifecycleCallback())
        try {
            val first = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            logIn(first, "erika.muster", "Sommer2024!")
            // After the login the app offers the fingerprint login, which the finger turns on.
            passBiometricCheck()
            val contracts = Robolectric.buildActivity(ContractsActivity::class.java, awaitStarted(first)).setup()

            // Logging out starts the login, which asks for the finger as it starts; then the
            // phone closes the contract list, the task's older activity.
            contracts.get().logoutToLogin()
            val login = Robolectric.buildActivity(LoginActivity::class.java, awaitStarted(contracts.get())).setup().get()
            contracts.pause().stop().destroy()
            StandInBackend.clearReceivedRequests()
            passBiometricCheck()

            assertEquals(ContractsActivity::class.java.name, awaitStarted(login).component?.className)
            val request = StandInBackend.receivedRequests().first { it.path == "v12/login" }
            assertTrue(request.body, request.body.contains("username=erika.muster") && request.body.contains("password=Sommer2024%21"))
        } finally {
            DeviceKeyStore.remove()
        }
    }

    @Test
    fun aLoginRefusedForTheAppVersionShowsTheForcedUpdate() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StandInBackend.forceUpdate(ForcedUpdate(title = "Bitte aktualisieren", url = "https://example.org/update"))
        logIn(login, "jana.beispiel", "Herbst2024!")

        awaitCondition { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Bitte aktualisieren", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_error_text)!!.visibility)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val opened = awaitStarted(login)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/update", opened.dataString)
    }

    private fun logIn(login: LoginActivity, username: String, password: String) {
        login.findViewById<EditText>(R.id.login_username_text)!!.setText(username)
        login.findViewById<EditText>(R.id.login_password_text)!!.setText(password)
        login.findViewById<View>(R.id.login_button)!!.performClick()
    }

    private fun awaitStarted(activity: android.app.Activity): Intent {
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
