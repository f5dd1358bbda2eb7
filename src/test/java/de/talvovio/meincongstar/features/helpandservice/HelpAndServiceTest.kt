/*
 * Works the older activities by hand. Each test builds the login activity and types credentials.
 * It then follows every started intent by building the next activity from that intent, so each
 * screen gets the intent it was sent. Started intents are read from the shadow of the activity
 * that started them, so each read must name the right activity. The backend starts fresh from the
 * seed file before each test and shuts down after it.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import com.google.android.material.navigation.NavigationView
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.feedback.FeedbackActivity
import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyActivity
import de.talvovio.meincongstar.features.helpandservice.service.ServiceActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.settings.SettingsActivity
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Help and service in the older app, opened from the drawer after a login against the stand-in:
 * the hotline dials, the legal notices lead to the licences and to the privacy text the stand-in
 * serves, and turning the biometric login on in the settings asks for re-authentication.
 */
@RunWith(RobolectricTestRunner::class)
class HelpAndServiceTest {

    @Before
    fun setUp() {
        // Starting the backend anew for every test, rather than once per class, keeps one test's
        // changes from reaching the next.
        setUpAppGraph(StandInBackend.start(File("stubs/backend/seed.json")))
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun theHotlineDials() {
        val service = openService()
        tapRow(service, R.id.service_grid_view, "Hotline anrufen")

        // The hotline row starts the dial intent from the service activity itself, so that
        // activity's shadow holds it.
        val dial = awaitStarted(service)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0800 0000000", dial.dataString)
    }

    @Test
    fun feedbackBuildsItsMailWithTheContractData() {
        val service = openService()
        tapRow(service, R.id.service_grid_view, "Feedback geben")
        // The feedback row opens a dialog rather than an activity; its list is found by searching
        // the dialog's view tree.
        val choice = ShadowDialog.getLatestDialog().window!!.decorView.findList()!!
        // Clicks position 1, id 1, the second entry of the dialog's list; the subject asserted
        // below depends on this choice.
        choice.performItemClick(null, 1, 1)
        val feedback = launch<FeedbackActivity>(awaitStarted(service))
        val send = feedback.findViewById<View>(R.id.feedback_send_button)!!
        // Checked before any text is typed, so the disabled state belongs to the empty message.
        assertFalse(send.isEnabled)
        feedback.findViewById<EditText>(R.id.feedback_message)!!.setText("Bitte einen dunklen Modus.")
        send.performClick()

        val mail = awaitStarted(feedback)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("App-Feedback: Idee", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The mail body must carry the message, the chosen contract's number and the account
        // holder's name; text as the first argument prints the whole body when the check fails.
        assertTrue(text, text.contains("Bitte einen dunklen Modus.") && text.contains("Vertragsnummer: V-2000002") &&
            text.contains("Erika Mustermann"))
    }

    @Test
    fun theLegalNoticesShowTheLicencesAndThePrivacyTextOfTheBackend() {
        val service = openService()
        tapRow(service, R.id.service_grid_view, "Rechtliches")
        val legal = launch<LegalActivity>(awaitStarted(service))

        tapRow(legal, R.id.legalList, "Lizenzen")
        val licences = launch<LicencesActivity>(awaitStarted(legal))
        assertTrue(licences.findViewById<TextView>(R.id.tv_licences_text)!!.text.contains("Apache-Lizenz 2.0"))

        // The legal activity stays set up after the licences screen is built, so its next started
        // intent is read from the same shadow.
        tapRow(legal, R.id.legalList, "Datenschutz")
        val privacy = launch<PrivacyActivity>(awaitStarted(legal))
        val text = privacy.findViewById<TextView>(R.id.privacy_text)!!
        // The privacy text comes from the backend after the activity is set up, so the view is
        // polled until it is filled.
        awaitCondition { text.text.isNotEmpty() }
        assertTrue(text.text.startsWith("Wir verarbeiten deine Daten nur"))
    }

    @Test
    fun turningBiometricLoginOnAsksForReauthentication() {
        val settings = openFromDrawer<SettingsActivity>(R.id.drawer_item_settings)
        val biometric = settings.findViewById<CompoundButton>(R.id.switch_save_fingerprint)!!
        // The fingerprint group must be visible before the switch inside it is clicked.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.settings_fingerprint_group)!!.visibility)
        biometric.performClick()

        // Switching biometric login on leaves the settings screen for MainActivity and puts the
        // reauthentication event, with the fingerprint info text, into the auth state.
        assertEquals(MainActivity::class.java.name, awaitStarted(settings).component?.className)
        assertEquals(AuthNavigationEvent.StartReauthentication(R.string.reauthenticate_info_text_fingerprint),
            inject<AuthRepository>().authState.value)
    }

    private fun openService(): ServiceActivity = openFromDrawer(R.id.drawer_item_service)

    /** Logs erika.muster in, chooses her second contract and opens the drawer's item [itemId]. */
    private fun <T : Activity> openFromDrawer(itemId: Int): T {
        // setup() takes the activity through create, start and resume, so its views exist and
        // react to clicks.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_username_text)!!.setText("erika.muster")
        login.findViewById<EditText>(R.id.login_password_text)!!.setText("Sommer2024!")
        login.findViewById<View>(R.id.login_button)!!.performClick()
        val contracts = launch<ContractsActivity>(awaitStarted(login))
        val list = contracts.findViewById<RecyclerView>(R.id.contracts_administrable_list)!!
        // The contracts list fills once the backend answers. The test waits for exactly two rows
        // and taps the second, index 1.
        awaitCondition { list.childCount == 2 }
        list.getChildAt(1).performClick()
        val dashboard = launch<DashboardActivity>(awaitStarted(contracts))
        // performIdentifierAction runs the drawer item as if it were selected, without opening the
        // drawer.
        dashboard.findViewById<NavigationView>(R.id.main_drawer)!!.menu.performIdentifierAction(itemId, 0)
        val intent = awaitStarted(dashboard)
        // The class comes from the started intent's component, so the caller's T must match it.
        // The unchecked cast fails only later, where the result is used as T.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /**
     * A RecyclerView has children only for rows on screen. So the current children are searched
     * for the title, and while none matches and more lies below, the list scrolls by half its
     * height. The poll ends when a row containing the title is found.
     */
    private fun tapRow(activity: Activity, listId: Int, title: String) {
        val list = activity.findViewById<RecyclerView>(listId)!!
        var row: View? = null
        awaitCondition {
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.hasText(title) }
            if (row == null && list.canScrollVertically(1)) list.scrollBy(0, list.height / 2)
            row != null
        }
        row!!.performClick()
    }

    /**
     * Depth-first: returns the view itself if it is a ListView, else the first ListView among its
     * children in order, or null.
     */
    private fun View.findList(): ListView? = this as? ListView
        ?: (this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findList() } }

    /**
     * True if this view, or any view below it, is a TextView whose text equals the given text
     * exactly.
     */
    private fun View.hasText(text: String): Boolean =
        (this is TextView && this.text.toString() == text) ||
            (this is android.view.ViewGroup && (0 until childCount).any { getChildAt(it).hasText(text) })

    private inline fun <reified T : Activity> launch(intent: Intent): T {
        // Fails early if the intent targets another activity than the one about to be built; the
        // intent is passed on so the activity sees its extras.
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Polls until the shadow has recorded a started intent. nextStartedActivity removes the intent
     * it returns, so each call consumes one and later calls see the next.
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
