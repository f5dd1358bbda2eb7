/*
 * Exercises the View-based screens. Each step clicks a view, takes the Intent the activity started
 * from Robolectric's record and builds the next activity from it, because Robolectric records
 * started activities without launching them. Rows are found by walking every TextView of a window
 * and climbing its parents to a RecyclerView child or a BookedOptionItemView. Waits go through
 * await, which repeats the shared awaitCondition and then asserts. Each test starts the
 * StandInBackend from the seed file and shuts it down afterwards.
 */
package de.talvovio.meincongstar.features.options

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderActivity
import de.talvovio.meincongstar.features.options.classic.BookedOptionDetailActivity
import de.talvovio.meincongstar.features.options.classic.BookedOptionItemView
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The older options screen, opened from the drawer after a login against the stand-in: a tab per
 * option group of the contract; ordering the bookable SMS Flat moves it to the booked options,
 * cancelling it in its details moves it back. A prepaid mixer's options show its mixer.
 */
@RunWith(RobolectricTestRunner::class)
class OlderOptionsTest {

    @Before
    fun setUp() {
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun anOrderedOptionIsBookedAndACancelledOneBookableAgain() {
        val options = openOptions()
        val tabs = options.findViewById<TabLayout>(R.id.options_tab_layout)!!
        await { tabs.tabCount > 0 }
        // The tab titles must appear exactly in this order. Before ordering, EU Plus is among the
        // booked options and SMS Flat is not.
        assertEquals(listOf("Telefonie", "Daten", "SMS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(true, bookedRow(options, "EU Plus") != null)
        assertEquals(null, bookedRow(options, "SMS Flat"))

        // Clicking the bookable SMS Flat row starts the checkout, which is built from the started
        // Intent.
        row(options, "SMS Flat").performClick()
        val checkout = launch<ConfirmOrderActivity>(awaitStarted(options))
        checkout.findViewById<CompoundButton>(R.id.termsSwitch)!!.isChecked = true
        checkout.findViewById<CompoundButton>(R.id.withdrawalSwitch)!!.isChecked = true
        checkout.findViewById<View>(R.id.confirm_order_submit)!!.performClick()
        // The submit starts a new OptionsActivity, and the booked-options checks below run on that
        // instance, not on the first one.
        val booked = launch<OptionsActivity>(awaitStarted(checkout))
        await { bookedRow(booked, "SMS Flat") != null }

        bookedRow(booked, "SMS Flat")!!.performClick()
        val details = launch<BookedOptionDetailActivity>(awaitStarted(booked))
        val cancel = details.findViewById<View>(R.id.booked_option_detail_cancel)!!
        await { cancel.isEnabled }
        cancel.performClick()
        // The confirmation dialog's OK label is found among the text views of its decor view.
        // Starting at that label, the first clickable view up its parent chain receives the click.
        val confirm = textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text.toString() == "OK" }
        generateSequence(confirm as View) { it.parent as? View }.first { it.isClickable }.performClick()
        // This passes once SMS Flat has no booked row but its name is still shown on the same
        // activity, which means it is listed as bookable again.
        await { bookedRow(booked, "SMS Flat") == null && texts(booked).contains("SMS Flat") }
    }

    @Test
    fun aPrepaidMixersOptionsShowItsCurrentMix() {
        // The Intent the login starts is used to build the dashboard directly, with no contract
        // choice in between.
        val login = launch<LoginActivity>(null)
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("max.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Winter2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()
        val dashboard = launch<DashboardActivity>(awaitStarted(login))
        val drawer = dashboard.findViewById<NavigationView>(R.id.main_drawer)!!
        await { drawer.menu.findItem(R.id.drawer_item_options).isVisible }
        drawer.menu.performIdentifierAction(R.id.drawer_item_options, 0)
        val options = launch<OptionsActivity>(awaitStarted(dashboard))
        // Passes when the current-mix view is shown and some text in the window reads 300 Min.
        await { options.findViewById<View>(R.id.mixer_current_mix)?.isShown == true && texts(options).contains("300 Min.") }
    }

    /** Logs erika.muster in, chooses her first contract and opens the drawer's options. */
    private fun openOptions(): OptionsActivity {
        val login = launch<LoginActivity>(null)
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Sommer2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()
        val contracts = launch<ContractsActivity>(awaitStarted(login))
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        // Waits for exactly two contract rows before the first one is chosen.
        await { list.childCount == 2 }
        list.getChildAt(0).performClick()
        val dashboard = launch<DashboardActivity>(awaitStarted(contracts))
        val drawer = dashboard.findViewById<NavigationView>(R.id.main_drawer)!!
        // The drawer's options entry is triggered through the menu only after it becomes visible.
        // The options screen counts as ready once SMS Flat is shown.
        await { drawer.menu.findItem(R.id.drawer_item_options).isVisible }
        drawer.menu.performIdentifierAction(R.id.drawer_item_options, 0)
        val options = launch<OptionsActivity>(awaitStarted(dashboard))
        await { texts(options).contains("SMS Flat") }
        return options
    }

    /** The clickable list row showing [name]. */
    private fun row(activity: Activity, name: String): View =
        generateSequence(textViews(activity.window.decorView).first { it.text.toString() == name } as View) { it.parent as? View }
            .first { it.parent is RecyclerView }

    /** The booked option's row showing [name], or null while it is not among the booked. */
    private fun bookedRow(activity: Activity, name: String): View? =
        textViews(activity.window.decorView).filter { it.text.toString() == name }
            .mapNotNull { text -> generateSequence(text as View) { it.parent as? View }.firstOrNull { it is BookedOptionItemView } }
            .firstOrNull()

    /**
     * Returns all text of the window, in depth-first order of the view tree.
     */
    private fun texts(activity: Activity) = textViews(activity.window.decorView).map { it.text.toString() }

    /**
     * Recursively collects TextViews, depth first; views that are neither a TextView nor a
     * ViewGroup contribute nothing.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits (longer under load) until [condition] holds, and fails if it never does. */
    private fun await(condition: () -> Boolean) {
        // Calls the shared awaitCondition up to six times while the condition is false, which
        // stretches the wait. The final assertTrue fails the test if the condition still does not
        // hold.
        repeat(6) { if (!condition()) awaitCondition(condition) }
        assertTrue(condition())
    }

    /**
     * Without an Intent the activity is built from its default one; setup() takes it through
     * create, start and resume.
     */
    private inline fun <reified T : Activity> launch(intent: Intent?): T =
        (if (intent == null) Robolectric.buildActivity(T::class.java) else Robolectric.buildActivity(T::class.java, intent)).setup().get()

    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        await {
            // Each read of nextStartedActivity takes an Intent off Robolectric's queue, so once
            // one is found it is kept instead of being read again. The wait fails if no activity
            // is ever started.
            started = started ?: shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
