package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.login.visibleRoutes
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The profile's contact data open their change after the one-time code; a new e-mail and a
 * street the address check knows only in another spelling are entered, the check's proposal is
 * picked, and the profile shows the new address and e-mail; the mobile number, left as it was, is
 * not sent and stays.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeContactDataTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * waitForIdle runs on each poll so pending recompositions finish; the search matches
     * substrings, so a text inside a longer line also counts.
     */
    private fun awaitShown(text: String) =
        awaitCondition { rule.waitForIdle(); rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aProposedAddressAndANewEmailAreSavedAndShownOnTheProfile() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat S")
        awaitRoute("dashboard")
        rule.onNodeWithText("Profil").tap()
        awaitRoute("profile")
        // Opening the contact data first requires a one-time code.
        rule.onNodeWithText("Kontaktdaten").tap()

        awaitRoute("otp_bottom_sheet")
        rule.onNodeWithTag("otp request button", useUnmergedTree = true).tap()
        awaitCondition { StandInBackend.codesSentTo("015122222222").isNotEmpty() }
        // The last code is used, because only the latest request counts if several were sent.
        val code = StandInBackend.codesSentTo("015122222222").last()
        awaitCondition { rule.onAllNodesWithTag("validate otp input field").fetchSemanticsNodes().isNotEmpty() }
        // Typing the code is enough; the next wait expects the form without any further tap.
        rule.onNodeWithTag("validate otp input field").performTextInput(code)

        awaitRoute("change_contact_data")
        // Waits for the form to show its fields before any of them is edited.
        awaitCondition { rule.waitForIdle(); rule.onAllNodesWithTag("contact data street").fetchSemanticsNodes().isNotEmpty() }
        // Each field is scrolled into view first, and replacement removes the prefilled text
        // instead of appending to it.
        rule.onNodeWithTag("contact data email").performScrollTo().performTextReplacement("erika.neu@example.org")
        // The abbreviated street is the spelling the address check does not know, so it answers
        // with its proposal.
        rule.onNodeWithTag("contact data street").performScrollTo().performTextReplacement("Lindenstr")
        rule.onNodeWithTag("contact data house number").performScrollTo().performTextReplacement("12")
        // The request log is cleared, so the order check below sees only the requests of the save.
        StandInBackend.clearReceivedRequests()
        rule.onNodeWithText("Fertig").tap()

        awaitRoute("select_address")
        awaitShown("Lindenstraße 12")
        // Tapping the proposal takes its spelling into the address and triggers the save.
        rule.onNodeWithText("Lindenstraße 12").tap()

        // The sheet closes with its animation, then the save leaves the form.
        awaitCondition { rule.waitForIdle(); visibleRoutes().lastOrNull() == "profile" }
        awaitRoute("profile")
        awaitShown("Lindenstraße 12")
        awaitShown("erika.neu@example.org")
        // The unchanged mobile number is still shown on the profile.
        assertTrue(rule.onAllNodesWithText("0151 11111111", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Exactly one address check and one change, in this order; other methods such as GET are
        // filtered out.
        assertEquals(
            listOf("POST addresscheck", "PUT contact-data"),
            StandInBackend.receivedRequests().map { it.toString() }.filter { it.startsWith("POST") || it.startsWith("PUT") },
        )
        val change = StandInBackend.receivedRequests().single { it.toString() == "PUT contact-data" }
        // The change carries no mobileNumber field; the body is the failure message.
        assertFalse(change.body, change.body.contains("mobileNumber"))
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
