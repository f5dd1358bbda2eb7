package de.talvovio.meincongstar.features.login

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import backend.StandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A customer whose login needs a TAN picks the number it goes to, types the TAN the backend
 * texted there and is logged in.
 */
@RunWith(RobolectricTestRunner::class)
class TanLoginTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun tanSentToTheChosenNumberLogsIn() {
        // No @Before launches the app here, so the test launches it itself; the backend was
        // already started by startBackend.
        launchApp()
        awaitRoute("login")
        rule.logIn("jana.beispiel", "Herbst2024!")

        // Two numbers can take the TAN: the second one is chosen.
        awaitCondition { rule.onAllNodesWithTag("msisdn selection otp item 1 title").fetchSemanticsNodes().isNotEmpty() }
        // tap moves Robolectric's clock on by a second first, so the debouncer does not drop this
        // click so soon after the login button.
        rule.onNodeWithTag("msisdn selection otp item 1 title", useUnmergedTree = true).tap()
        // The code is sent off the test thread, so the test polls until it has been recorded.
        awaitCondition { StandInBackend.codesSentTo("01715555555").isNotEmpty() }
        // single fails if more than one code reached the chosen number.
        val tan = StandInBackend.codesSentTo("01715555555").single()
        // The number that was not chosen must receive no code.
        assertEquals(emptyList<String>(), StandInBackend.codesSentTo("01704444444"))

        awaitCondition { rule.onAllNodesWithTag("validate otp input field").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("validate otp input field").performTextInput(tan)

        awaitRoute("dashboard")
        val logins = StandInBackend.receivedRequests().filter { it.method == "POST" }
        // The password login is posted twice, the second time with the chosen target, and then the
        // TAN goes to login-with-mfa.
        assertEquals(listOf("POST login", "POST login", "POST login-with-mfa"), logins.map { it.toString() })
        assertTrue(logins[1].body, logins[1].body.contains("target="))
        assertTrue(logins[2].body, logins[2].body.contains("mtan=$tan") && logins[2].body.contains("username=jana.beispiel"))
        assertEquals("1000003", dataStore().customerId)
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
