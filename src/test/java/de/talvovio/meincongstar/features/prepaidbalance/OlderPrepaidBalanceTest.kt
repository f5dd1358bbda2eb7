/*
 * Checks the dashboard of a prepaid contract through the view-based login and dashboard
 * activities, against a backend that is freshly seeded before each test and shut down after it.
 * The login activity is built, filled in and clicked. The intent it then starts is captured and
 * used to build the dashboard activity. The test waits on the dashboard's views until they are
 * filled, then compares their texts.
 */
package de.talvovio.meincongstar.features.prepaidbalance

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.StandInBackend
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
 * The older overview of the prepaid customer's only contract, a prepaid mixer: the prepaid balance,
 * the minutes and SMS used of the allowance, and the current mix of the booked mix options.
 */
@RunWith(RobolectricTestRunner::class)
class OlderPrepaidBalanceTest {

    @Before
    fun setUp() {
        // The app graph is pointed at the address that start returns, so every request the app
        // makes goes to this test's own backend.
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    /**
     * Pairs with setUp, so each test starts its own backend from the same seed.
     */
    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun theOverviewShowsThePrepaidBalanceAndTheUsedAllowance() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("max.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Winter2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()
        // The click leads to a started activity only after the login has been answered. Until then
        // nextStartedActivity is null, so it is polled until Robolectric records one.
        var started: Intent? = null
        awaitCondition {
            started = shadowOf(login).nextStartedActivity
            started != null
        }

        // The dashboard is built from the captured intent, so it gets the extras the login passed
        // on.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, started).setup().get()
        val balance = dashboard.findViewById<TextView>(R.id.prepaid_balance_amount)!!
        val minutes = dashboard.findViewById<TextView>(R.id.dashboard_telephony_consumption)!!
        val sms = dashboard.findViewById<TextView>(R.id.dashboard_sms_consumption)!!
        val mix = dashboard.findViewById<View>(R.id.dashboard_current_mix)!!
        // The views exist at once but are filled later. The assertions wait until the balance and
        // mix are shown and both usage texts are non-empty.
        awaitCondition { balance.isShown && minutes.text.isNotEmpty() && sms.text.isNotEmpty() && mix.isShown }
        // The amount uses a decimal comma with the euro sign after it. The usage texts put the
        // used count before the allowance.
        assertEquals("12,50 €", balance.text.toString())
        assertEquals("45 von 300 Minuten telefoniert", minutes.text.toString())
        assertEquals("3 von 100 SMS verschickt", sms.text.toString())
        // The current mix repeats the allowances, 300 minutes and 100 SMS, and adds the data
        // volume.
        assertEquals("300 Min.", dashboard.findViewById<TextView>(R.id.current_mix_phone)!!.text.toString())
        assertEquals("100 SMS", dashboard.findViewById<TextView>(R.id.current_mix_sms)!!.text.toString())
        assertEquals("3 GB", dashboard.findViewById<TextView>(R.id.current_mix_data)!!.text.toString())
    }
}
