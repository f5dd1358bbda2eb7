package de.talvovio.meincongstar.features.currentmix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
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
 * prepaid balance.
 */
@RunWith(RobolectricTestRunner::class)
class OlderOverviewConsumptionTest {

    @Before
    fun setUp() {
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun theOverviewShowsTheMonthsUseAndNoMixNorBalanceOfAPostpaidContract() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Sommer2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()

        val contracts = Robolectric.buildActivity(ContractsActivity::class.java, awaitStarted(login)).setup().get()
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        awaitCondition { list.childCount == 2 }
        list.getChildAt(0).performClick()

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(contracts)).setup().get()
        val minutes = dashboard.findViewById<TextView>(R.id.dashboard_telephony_consumption)!!
        val sms = dashboard.findViewById<TextView>(R.id.dashboard_sms_consumption)!!
        awaitCondition { minutes.text.isNotEmpty() && sms.text.isNotEmpty() }
        assertEquals("312 Minuten telefoniert (Flatrate)", minutes.text.toString())
        assertEquals("41 SMS verschickt (Flatrate)", sms.text.toString())
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.dashboard_current_mix)!!.visibility)
        assertEquals(false, dashboard.findViewById<View>(R.id.prepaid_balance_amount)!!.isShown)
    }

    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
