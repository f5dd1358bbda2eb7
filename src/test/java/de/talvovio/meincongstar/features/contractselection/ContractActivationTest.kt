package de.talvovio.meincongstar.features.contractselection

import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A contract whose SIM card is on its way shows its state in the contract details; activating
 * the SIM card there changes the state the customer sees.
 */
@RunWith(RobolectricTestRunner::class)
class ContractActivationTest {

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

    @Test
    fun activatingTheSimCardChangesTheContractsState() {
        // use closes the scenario after the block, even if an assertion fails.
        launchApp().use { app ->
            awaitRoute("login")
            rule.logIn("lena.neu", "Neustart2024!")
            awaitRoute("contracts")
            app.tapView(rule, "Allnet Flat S")
            // This contract opens its contract details, not the dashboard.
            awaitRoute("contract_details")
            // Polls the status view across frames until it reads "Versendet"; the view may not
            // exist yet, hence the null-safe reads.
            app.awaitFrames(rule) { it.findViewById<TextView>(R.id.contract_details_status)?.text?.toString() == "Versendet" }
            app.onActivity { assertEquals("Versendet", it.findViewById<TextView>(R.id.contract_details_status)!!.text.toString()) }

            // The button is found and tapped by its visible text.
            app.tapView(rule, "SIM-Karte aktivieren")

            app.awaitFrames(rule) { it.findViewById<TextView>(R.id.contract_details_status)?.text?.toString() == "Aktivierung beantragt" }
            app.onActivity { assertEquals("Aktivierung beantragt", it.findViewById<TextView>(R.id.contract_details_status)!!.text.toString()) }
            assertNotNull(app.awaitView(rule, "Deine SIM-Karte wird aktiviert"))
            // Once activation is requested, the action button is GONE, so it cannot be tapped a
            // second time.
            app.onActivity { assertEquals(View.GONE, it.findViewById<View>(R.id.contract_details_action_button)!!.visibility) }
            // The request path carries both the customer id and the contract id.
            assertTrue(StandInBackend.receivedRequests().any { it.toString() == "POST customers/1000005/contracts/2000007/activate" })
        }
    }
}
