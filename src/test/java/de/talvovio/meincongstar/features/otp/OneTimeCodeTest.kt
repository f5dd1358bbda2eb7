package de.talvovio.meincongstar.features.otp

import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import obfuscated.OtpResultViewModel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The one-time code sheet a signed-in customer gets before a sensitive change, opened as the
 * profile opens it: the code goes by SMS to the chosen contract's number, a wrong code is refused
 * at the field, the right one is handed back to the opener.
 */
@RunWith(RobolectricTestRunner::class)
class OneTimeCodeTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun codeRequestedAWrongOneRefusedTheRightOneAccepted() {
        launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        // The contract whose number gets the code, as chosen in the contract list.
        runOffMain { inject<SelectedContractRepository>().run { setActiveContract("2000002"); getContract(0) } }
        StandInBackend.clearReceivedRequests()
        inject<NavController>().navigateToPath("otp_bottom_sheet", Bundle().apply { putString("otp result view model key", "profile") })
        awaitRoute("otp_bottom_sheet")

        rule.onNodeWithTag("otp request button", useUnmergedTree = true).tap()
        awaitCondition { StandInBackend.codesSentTo("015122222222").isNotEmpty() }
        val code = StandInBackend.codesSentTo("015122222222").single()
        val wrong = if (code == "000000") "111111" else "000000"
        awaitCondition { rule.onAllNodesWithTag("validate otp input field").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithTag("validate otp input field").performTextInput(wrong)
        awaitCondition { rule.onAllNodesWithTag("validate otp error message").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("validate otp error message").assertExists()

        rule.onNodeWithTag("validate otp input field").performTextInput(code)
        // The sheet hands the accepted code to its opener through the view model named in its arguments.
        val result = { inject<NavController>().viewModelStores.stores["profile"]?.let { ViewModelProvider(it)[OtpResultViewModel::class.java].result.value } }
        awaitCondition { result() != null }
        assertEquals(code, result()?.code)
        assertEquals(
            listOf(
                "POST customers/1000001/one-time-authorizations",
                "GET customers/1000001/one-time-authorizations/$wrong?type=mtan",
                "GET customers/1000001/one-time-authorizations/$code?type=mtan",
            ),
            StandInBackend.receivedRequests().map { it.toString() }.filter { "one-time" in it },
        )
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
