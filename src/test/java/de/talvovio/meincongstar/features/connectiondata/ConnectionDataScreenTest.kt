/*
 * Walks the Compose app from login to a contract's connection data, then turns on the short format
 * in its settings screen. It waits for that setting to reach the backend as a PUT, then goes back
 * to see the list redrawn. Each wait polls the node tree rather than sleeping.
 */
package de.talvovio.meincongstar.features.connectiondata

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In the current app: the contract tab's connection data list the stored records; the short
 * format set in the settings reaches the backend, and the list then shows the shortened numbers.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionDataScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun shows(text: String) =
        rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theShortFormatSettingChangesWhatIsStored() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat S")
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitCondition { shows("Verbindungsdaten") }
        rule.onNodeWithText("Verbindungsdaten").performScrollTo().tap()
        awaitRoute("connection_data")
        // The record's number is shown in full before the setting changes.
        awaitCondition { shows("0041 445551234 (Ausland)") }

        rule.onNodeWithTag("toolbar settings icon", useUnmergedTree = true).tap()
        awaitRoute("connection_data_config")
        rule.onNodeWithTag("use short format switch value").tap()
        // The request is matched by method, by path ending and by a body holding the SHORT format,
        // so only the settings write counts.
        awaitCondition {
            StandInBackend.receivedRequests().any { it.method == "PUT" && it.path.endsWith("connection-data/config") && it.body.contains("\"format\":\"SHORT\"") }
        }
        rule.onNodeWithTag("use short format switch value").assertExists()
        // Going back through the dispatcher takes the same path as the system back key.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        awaitRoute("connection_data")
        // Back on the list, the same record now shows the shortened number.
        awaitCondition { shows("0041 445551xxx (Ausland)") }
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
