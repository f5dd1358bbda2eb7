/*
 * Drives the activity-based login, contract list and dashboard with Robolectric, checking the
 * consumption texts each contract and customer gets. Robolectric only records the intents an
 * activity starts. awaitStarted therefore takes each recorded intent, and the next activity is
 * built from it by hand. That keeps the steps in order: log in, pick a contract row, read the
 * dashboard. The backend runs per test from the seed file, and awaitCondition waits out
 * asynchronous loading before each click or assertion.
 */
package de.talvovio.meincongstar.features.currentmix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import com.google.android.material.navigation.NavigationView
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older overview of a postpaid Allnet Flat M: it shows the minutes and SMS used this month
 * and neither a current mix (that is a prepaid mixer's) nor a
 * prepaid balance. The use shown follows the contract chosen in the drawer and the customer
 * logged in.
 */
@RunWith(RobolectricTestRunner::class)
class OlderOverviewConsumptionTest {

    @Before
    fun setUp() {
        // Started before each test with the seed file and shut down after it, so each test gets
        // its own backend run.
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun theOverviewShowsTheMonthsUseAndNoMixNorBalanceOfAPostpaidContract() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are filled in.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Sommer2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()

        // Built from the intent the login started, so the contract list gets whatever that intent
        // carries.
        val contracts = Robolectric.buildActivity(ContractsActivity::class.java, awaitStarted(login)).setup().get()
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        // The list is clicked only once both of the customer's contracts are bound as children.
        awaitCondition { list.childCount == 2 }
        list.getChildAt(0).performClick()

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(contracts)).setup().get()
        val minutes = dashboard.findViewById<TextView>(R.id.dashboard_telephony_consumption)!!
        val sms = dashboard.findViewById<TextView>(R.id.dashboard_sms_consumption)!!
        // Both texts start empty and are filled later, so waiting for both to be non-empty avoids
        // asserting on a blank view.
        awaitCondition { minutes.text.isNotEmpty() && sms.text.isNotEmpty() }
        assertEquals("312 Minuten telefoniert (Flatrate)", minutes.text.toString())
        assertEquals("41 SMS verschickt (Flatrate)", sms.text.toString())
        // The mix view itself must be GONE, while for the balance it is enough that it, or one of
        // its ancestors, is not shown.
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.dashboard_current_mix)!!.visibility)
        assertEquals(false, dashboard.findViewById<View>(R.id.prepaid_balance_amount)!!.isShown)
    }

    @Test
    fun theUseFollowsTheChosenContractAndTheCustomerLoggedIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, "erika.muster", "Sommer2024!")
        val contracts = Robolectric.buildActivity(ContractsActivity::class.java, awaitStarted(login)).setup().get()
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        awaitCondition { list.childCount == 2 }
        list.getChildAt(0).performClick()
        val first = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(contracts)).setup().get()
        // Waits for the exact text, so this proves the first contract's usage loaded before the
        // drawer is used.
        awaitCondition { minutes(first) == "312 Minuten telefoniert (Flatrate)" }

        // The drawer's contract choice: her other contract shows its own use.
        first.findViewById<NavigationView>(R.id.main_drawer)!!.menu.performIdentifierAction(R.id.drawer_item_contracts, 0)
        // The drawer's contract item starts ContractsActivity from the dashboard; awaitStarted
        // picks up that intent.
        val again = Robolectric.buildActivity(ContractsActivity::class.java, awaitStarted(first)).setup().get()
        val otherList = again.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        awaitCondition { otherList.childCount == 2 }
        otherList.getChildAt(1).performClick()
        val second = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(again)).setup().get()
        awaitCondition { minutes(second).isNotEmpty() }
        // This contract has flat-rate minutes but limited SMS: 12 of 100 used.
        assertEquals("58 Minuten telefoniert (Flatrate)", minutes(second))
        assertEquals("12 von 100 SMS verschickt", sms(second))

        // After her logout another customer sees his own use.
        second.findViewById<NavigationView>(R.id.main_drawer)!!.menu.performIdentifierAction(R.id.drawer_item_logout, 0)
        // The logout starts LoginActivity from the second dashboard.
        val nextLogin = Robolectric.buildActivity(LoginActivity::class.java, awaitStarted(second)).setup().get()
        logIn(nextLogin, "max.muster", "Winter2024!")
        // The dashboard follows the login directly, with no contract list in between, unlike the
        // first customer.
        val his = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(nextLogin)).setup().get()
        awaitCondition { minutes(his).isNotEmpty() }
        assertEquals("45 von 300 Minuten telefoniert", minutes(his))
        assertEquals("3 von 100 SMS verschickt", sms(his))
    }

    private fun logIn(login: Activity, userName: String, password: String) {
        login.findViewById<EditText>(R.id.login_username_text)!!.setText(userName)
        login.findViewById<EditText>(R.id.login_password_text)!!.setText(password)
        login.findViewById<View>(R.id.login_button)!!.performClick()
    }

    private fun minutes(dashboard: Activity) = dashboard.findViewById<TextView>(R.id.dashboard_telephony_consumption)!!.text.toString()

    private fun sms(dashboard: Activity) = dashboard.findViewById<TextView>(R.id.dashboard_sms_consumption)!!.text.toString()

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * takes the next intent the activity started.
     */
    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
