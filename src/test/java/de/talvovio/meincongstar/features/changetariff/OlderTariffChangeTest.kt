/*
 * Runs the older, activity-based tariff change without a Compose rule. Each screen is built with
 * Robolectric, the intent it starts is taken from its shadow, and that intent builds the next
 * screen, so the tests step through login, the contract list, the dashboard and the tariff change
 * one activity at a time. Screens are searched by walking their view tree for TextViews, and every
 * wait goes through await, which retries before a final assertion. A fresh backend is seeded
 * before each test and shut down after it, so an order placed in one test is not seen by another.
 */
package de.talvovio.meincongstar.features.changetariff

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import com.google.android.material.navigation.NavigationView
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.features.changetariff.bankaccount.ChangeTariffBankAccountActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.deeplink.DeepLinkActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.messageboard.MessageBoardDetailActivity
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import obfuscated.PushModule
import obfuscated.ResolvedDeepLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older tariff change, opened from the drawer after a login against the stand-in: a tariff
 * with an option ordered through the shopping cart lands on the order confirmation, and the next
 * try shows the change in progress; a prepaid contract without a bank account is sent to enter one;
 * an option's details open in the full-screen dialog.
 */
@RunWith(RobolectricTestRunner::class)
class OlderTariffChangeTest {

    @Before
    fun setUp() {
        // setUpAppGraph wires the app to the backend just started from the seed file, before any
        // activity is built.
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun anOrderedTariffIsConfirmedAndThenInProgress() {
        val dashboard = openDashboard()
        val tariffs = launch<ChangeTariffActivity>(openChangeTariff(dashboard))
        await { texts(tariffs).contains("Allnet Flat M") }
        // The button is found by its label among all TextViews; a Button is a TextView, so it is
        // in that list.
        val choose = textViews(tariffs.window.decorView).first { it.text.toString() == "Diesen Tarif wählen" }
        choose.performClick()

        val configurator = launch<ChangeTariffConfiguratorActivity>(awaitStarted(tariffs))
        // The second price appears only after the switch is set, so waiting for it shows that the
        // option's effect reached the screen.
        await { shown(configurator).contains("20,00") }
        configurator.findViewById<CompoundButton>(R.id.change_tariff_configurator_option_switch)!!.isChecked = true
        await { shown(configurator).contains("25,00") }
        configurator.findViewById<Button>(R.id.nextButton)!!.performClick()

        val cart = launch<ChangeTariffShoppingCartActivity>(awaitStarted(configurator))
        await { shown(cart).contains("20,00") && shown(cart).contains("25,00") }
        // Both legal switches are set before submitting; the test does not check what submit does
        // without them.
        cart.findViewById<CompoundButton>(R.id.accept_legal_view_terms_and_privacy_switch)!!.isChecked = true
        cart.findViewById<CompoundButton>(R.id.accept_legal_view_withdrawal_hint_switch)!!.isChecked = true
        cart.findViewById<View>(R.id.change_tariff_shopping_cart_submit)!!.performClick()

        val confirmation = launch<ChangeTariffOrderConfirmationActivity>(awaitStarted(cart))
        assertTrue(texts(confirmation).containsAll(listOf("Dein Tarifwechsel ist bestellt", "Allnet Flat M")))
        // single fails on none or on more than one matching POST, so exactly one order was sent;
        // its header and body are checked next.
        val order = StandInBackend.receivedRequests().single { it.method == "POST" && it.path == "v12/productchange" }
        assertTrue(order.header("X-App-Correlation-Id")!!.isNotEmpty())
        assertTrue(order.body.contains("\"productId\":\"ALLNET_FLAT_M\"") && order.body.contains("OPT_DATA_5GB"))

        // Opening the tariff change again now starts the in-progress screen instead of the tariff
        // list, because the backend holds the order just placed.
        val second = openChangeTariff(dashboard)
        assertEquals(ChangeTariffInProgressActivity::class.java.name, second.component!!.className)
        assertTrue(texts(launch<ChangeTariffInProgressActivity>(second)).contains("Allnet Flat M"))
    }

    @Test
    fun anOptionsDetailsOpenInTheFullScreenDialog() {
        val tariffs = launch<ChangeTariffActivity>(openChangeTariff(openDashboard()))
        await { texts(tariffs).contains("Allnet Flat M") }
        textViews(tariffs.window.decorView).first { it.text.toString() == "Diesen Tarif wählen" }.performClick()

        val configurator = launch<ChangeTariffConfiguratorActivity>(awaitStarted(tariffs))
        await { texts(configurator).contains("5 GB extra") }
        configurator.findViewById<View>(R.id.change_tariff_configurator_option_details)!!.performClick()
        val details = launch<FullscreenDialog>(awaitStarted(configurator))
        await { shown(details).contains("Jeden Monat 5 GB zusätzliches Datenvolumen mit LTE, zum Tarif dazu.") }
        assertTrue(texts(details).contains("5 GB extra"))
    }

    /** A prepaid contract whose bank account is unknown goes from a postpaid tariff to the bank account step. */
    @Test
    fun aPostpaidTariffWithoutBankAccountAsksForOne() {
        // The configurator gets its data directly, skipping the tariff list: a postpaid product
        // against a prepaid current contract whose bank account is unknown, with the second
        // argument left null.
        val data = ChangeTariffConfiguratorData(
            ChangeTariffData.Product(id = "ALLNET_FLAT_S", name = "Allnet Flat S", type = ContractType.POST_PAID),
            null,
            ChangeTariffData.CurrentContract(type = ContractType.PRE_PAID, bankAccountKnown = false)
        )
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChangeTariffConfiguratorActivity::class.java)
            .putExtra("change tariff configurator data", data)
        val configurator = launch<ChangeTariffConfiguratorActivity>(intent)
        val next = configurator.findViewById<Button>(R.id.nextButton)!!
        // For this case the next button already names the bank account step, before any click.
        assertEquals("Weiter zur Bankverbindung", next.text.toString())
        next.performClick()
        assertEquals(ChangeTariffBankAccountActivity::class.java.name, awaitStarted(configurator).component!!.className)
    }

    /**
     * The overview's promotion to change the tariff (a BKE action) hands the app's tariff change
     * link to the deep-link handling, which opens the current app's tariff change after the
     * contract choice.
     */
    @Test
    fun theMessageBoardsTariffChangeLinkOpensTheTariffChange() {
        // Contract 0 is the first row of the list, rather than the default second row.
        val dashboard = openDashboard(contract = 0)
        // The message on the board, not the drawer's item of the same name.
        val board = dashboard.findViewById<View>(R.id.dashboard_message_board)!!
        await { textViews(board).any { it.text.toString() == "Tarif wechseln" } }
        // The matching text need not be clickable itself, so the walk climbs its parents to the
        // first clickable view; first throws if the root is reached without one.
        textViews(board).first { it.text.toString() == "Tarif wechseln" }
            .let { generateSequence(it as View) { view -> view.parent as? View }.first { view -> view.isClickable } }.performClick()
        val detail = launch<MessageBoardDetailActivity>(awaitStarted(dashboard))
        detail.findViewById<Button>(R.id.message_board_detail_button)!!.apply { assertEquals("Zum Tarifwechsel", text.toString()) }.performClick()

        // The custom actions a link can start come with the push module, which the start registers.
        Injector.applicationScope.registerModule(PushModule())
        val deepLink = launch<DeepLinkActivity>(awaitStarted(detail))
        // The activity that DeepLinkActivity starts carries the resolved link as an extra, and its
        // path's part ids are checked in order.
        val resolved = awaitStarted(deepLink).getParcelableExtra<ResolvedDeepLink>("ResolvedDeepLink")!!
        assertEquals("contract", resolved.destination)
        assertEquals(listOf("contract", "start_product_change", "contracts"), resolved.path.parts.map { it.id })
    }

    /** Logs erika.muster in and chooses her contract 0151 22222222 (or the one at [contract] in the list). */
    private fun openDashboard(contract: Int = 1): DashboardActivity {
        // A null intent makes launch build the activity without one.
        val login = launch<LoginActivity>(null)
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Sommer2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()
        val contracts = launch<ContractsActivity>(awaitStarted(login))
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        // The list must show both contracts before a row is tapped; the child index then picks the
        // contract.
        await { list.childCount == 2 }
        list.getChildAt(contract).performClick()
        // The activity type to build comes from the declared return type, through the reified
        // parameter.
        return launch(awaitStarted(contracts))
    }

    /** Taps the drawer's tariff change and returns the screen it starts. */
    private fun openChangeTariff(dashboard: DashboardActivity): Intent {
        val drawer = dashboard.findViewById<NavigationView>(R.id.main_drawer)!!
        // The item is waited for until it is visible, then triggered through the menu as a tap
        // would; the screen it starts is returned as an intent, not launched.
        await { drawer.menu.findItem(R.id.drawer_item_change_tariff).isVisible }
        drawer.menu.performIdentifierAction(R.id.drawer_item_change_tariff, 0)
        return awaitStarted(dashboard)
    }

    /**
     * Joined with line breaks, the text can be searched for part of any one TextView, whereas
     * texts(...).contains needs a whole text to match.
     */
    private fun shown(activity: Activity) = texts(activity).joinToString("\n")

    private fun texts(activity: Activity) = textViews(activity.window.decorView).map { it.text.toString() }

    /**
     * Depth-first over the tree in child order; buttons, switches and edit texts count as
     * TextViews, and any other leaf view adds nothing.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits (longer under load) until [condition] holds, and fails if it never does. */
    private fun await(condition: () -> Boolean) {
        // Each of up to six rounds calls awaitCondition only while the condition is still false;
        // the final assertTrue is what fails when it never holds.
        repeat(6) { if (!condition()) awaitCondition(condition) }
        assertTrue(condition())
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when it is
     * returned.
     */
    private inline fun <reified T : Activity> launch(intent: Intent?): T =
        (if (intent == null) Robolectric.buildActivity(T::class.java) else Robolectric.buildActivity(T::class.java, intent)).setup().get()

    private fun awaitStarted(activity: Activity): Intent {
        var started: Intent? = null
        await {
            // nextStartedActivity removes the intent it returns, so the first one found is kept;
            // otherwise await's later calls of the condition, such as its final check, would read
            // the queue again and get null.
            started = started ?: shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }
}
