package de.talvovio.meincongstar.features.login

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.testing.CryptoKeepingBiometricPrompt
import de.talvovio.meincongstar.testing.DeviceKeyStore
import de.talvovio.meincongstar.testing.passBiometricCheck
import de.talvovio.meincongstar.testing.runOffMain
import obfuscated.resetToLogin
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Logging in from the start of the app against the stand-in backend: the route that follows, a
 * password the backend refuses, a field the app checks before sending, and the biometric login
 * with a password kept from an earlier login. A customer with one contract goes to the dashboard
 * also when another customer used the app before.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val wrongCredentials = RuntimeEnvironment.getApplication().getString(R.string.login_error_wrong_credentials)

    @Before
    fun setUp() {
        StandInBackend.clearReceivedRequests()
        launchApp()
        awaitRoute("login")
    }

    /** The key store stays in the JVM for the whole run; the next test starts without one. */
    @After
    fun tearDown() = DeviceKeyStore.remove()

    @Test
    fun customerWithTwoContractsChoosesOne() {
        rule.logIn("erika.muster", "Sommer2024!")

        awaitRoute("contracts")
        val login = StandInBackend.receivedRequests().first()
        assertEquals("POST login", login.toString())
        assertTrue(login.body, login.body.contains("grant_type=password") && login.body.contains("username=erika.muster"))
        assertEquals("GET customers/1000001/contracts", StandInBackend.receivedRequests()[1].toString())
        assertEquals("1000001", dataStore().customerId)
        assertEquals("erika.muster", dataStore().getUserName())
    }

    @Test
    fun customerWithOneContractGoesToTheDashboard() {
        rule.logIn("max.muster", "Winter2024!")

        awaitRoute("dashboard")
        assertTrue(StandInBackend.receivedRequests().any { it.toString() == "GET customers/1000002/contracts/2000003" })
        assertEquals("2000003", dataStore().contractId)
    }

    @Test
    fun customerWithOneContractGoesToTheDashboardAfterAnotherCustomerLoggedOut() {
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        runOffMain { inject<AuthRepository>().logoutUser() }
        inject<NavController>().resetToLogin()
        awaitRoute("login")

        rule.onNodeWithTag("login username").performTextClearance()
        rule.logIn("max.muster", "Winter2024!")

        awaitRoute("dashboard")
        assertEquals("2000003", dataStore().contractId)
    }

    @Test
    fun wrongPasswordIsReported() {
        rule.logIn("erika.muster", "Herbst2024!")

        awaitCondition { rule.onAllNodesWithText(wrongCredentials).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(wrongCredentials).assertExists()
        assertEquals(listOf("POST login"), StandInBackend.receivedRequests().map { it.toString() })
        assertEquals(listOf("login"), visibleRoutes())
    }

    @Test
    fun emptyPasswordIsCheckedBeforeSending() {
        rule.onNodeWithTag("login username").performTextInput("erika.muster")
        rule.onNodeWithTag("login password").performImeAction()

        rule.onNodeWithText(wrongCredentials).assertExists()
        assertEquals(emptyList<Any>(), StandInBackend.receivedRequests())
    }

    @Test
    @Config(shadows = [CryptoKeepingBiometricPrompt::class])
    fun biometricCheckLogsInWithTheStoredPassword() {
        // Robolectric's phone can check a biometric; its key store is the one in memory.
        DeviceKeyStore.install()
        // After a login with the password the app offers to keep it for biometric login.
        rule.logIn("max.muster", "Winter2024!")
        passBiometricCheck()
        awaitRoute("dashboard")
        runOffMain { inject<AuthRepository>().logoutUser() }
        inject<NavController>().resetToLogin()
        StandInBackend.clearReceivedRequests()

        // The login screen asks for the biometric check at once and logs in with the kept password.
        passBiometricCheck()

        awaitRoute("dashboard")
        val login = StandInBackend.receivedRequests().first()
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
