package de.talvovio.meincongstar.features.connectiondata

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older overview's connection data of erika.muster's second contract: the stored records are
 * listed; in the settings, the short format stores the numbers without their last three digits,
 * and switching storage off deletes the records.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionDataTest {

    private lateinit var backend: String

    @Before
    fun setUp() {
        // Must run before setUpAppGraph, so that the app graph is built with this run's URL.
        backend = StandInBackend.start()
        setUpAppGraph(backend)
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    /** Signs in at the backend as the older login does and keeps the session as it does. */
    private fun logIn(userName: String, password: String) {
        // Form body of an OAuth password grant with scope "app", sent as form fields.
        val form = okhttp3.FormBody.Builder().add("grant_type", "password").add("username", userName).add("password", password).add("scope", "app").build()
        // execute is synchronous, so the test thread blocks until the answer arrives.
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(backend + "v12/login").post(form).build()).execute()
        // The whole body is read once as a JSON object, and the three fields below are taken from
        // it by name.
        val tokens = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
        inject<SystemDataStore>().apply {
            setAccessToken(tokens["access_token"].asString)
            setRefreshToken(tokens["refresh_token"].asString)
            // The customer id from the same answer is written to customerIdState next to the
            // tokens.
            customerIdState.value = tokens["customerId"].asString
        }
    }

    @Test
    fun theSettingChangesWhatIsStored() {
        logIn("erika.muster", "Sommer2024!")
        val contracts = Robolectric.buildActivity(ContractsActivity::class.java).setup().get()
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        // Waits until both contracts are bound as rows, because index 1 below is the second
        // contract and would be missing earlier.
        awaitCondition { list.childCount == 2 }
        list.getChildAt(1).performClick()
        // The dashboard is built from the intent the contracts activity started after the click,
        // not from a fresh intent.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, awaitStarted(contracts)).setup().get()
        val button = dashboard.findViewById<View>(R.id.dashboard_connection_data_button)!!
        // Waits until the button is visible before it is clicked.
        awaitCondition { button.visibility == View.VISIBLE }
        button.performClick()

        val screen = Robolectric.buildActivity(ConnectionDataActivity::class.java, awaitStarted(dashboard)).setup().get()
        val records = screen.findViewById<LinearLayout>(R.id.connection_data_records)!!
        // The seeded contract holds three records, so three rows mean the list has finished
        // loading.
        awaitCondition { records.childCount == 3 }
        // The row text is the failure message, so a mismatch shows what the first row held
        // instead.
        assertTrue(rows(records).first(), rows(records).first().contains("0041 445551234 (Ausland)  1,47 €"))

        shadowOf(screen).clickMenuItem(R.id.connection_data_menu_item_settings)
        val shortFormat = screen.findViewById<SwitchCompat>(R.id.connection_data_short_format_switch)!!
        shortFormat.performClick()
        // Waits both for every row to be masked and for the progress view to go away, so the
        // checks below run after the save, not during it.
        awaitCondition { rows(records).all { it.contains("xxx") } && screen.findViewById<View>(R.id.connection_data_progress)!!.visibility != View.VISIBLE }
        assertTrue("the switch keeps the saved setting", shortFormat.isChecked)
        assertTrue(rows(records).first(), rows(records).first().contains("0041 445551xxx"))
        // The change must have reached the backend as a PATCH whose body sets the format to SHORT.
        assertTrue(StandInBackend.receivedRequests().any { it.method == "PATCH" && it.body.contains("\"format\":\"SHORT\"") })

        screen.findViewById<SwitchCompat>(R.id.connection_data_active_switch)!!.performClick()
        // Switching storage off empties the list; the wait again includes the progress view being
        // gone.
        awaitCondition { records.childCount == 0 && screen.findViewById<View>(R.id.connection_data_progress)!!.visibility != View.VISIBLE }
        // Storing is off now, so back closes the screen.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    /**
     * Reads the text of every child, assuming each row is a TextView; the order follows the
     * layout.
     */
    private fun rows(records: LinearLayout) = (0 until records.childCount).map { (records.getChildAt(it) as TextView).text.toString() }

    private fun awaitStarted(activity: android.app.Activity): Intent {
        var started: Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop polls until one
        // appears and keeps it.
        awaitCondition { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }
}
