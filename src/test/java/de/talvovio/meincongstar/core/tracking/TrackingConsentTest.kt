/*
 * Launches MainActivity directly, with NoCredentialProvider registered on the application's
 * lifecycle callbacks beforehand, so a new user lands on the opt_in route. The test taps the
 * decline link inside the opt-in TextView. It then checks that the stored choice, Tracking's
 * switch and TealiumTracker's instance stay off through the login and on the dashboard. The
 * companion runs StandInBackend once for the class.
 */
package de.talvovio.meincongstar.core.tracking

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.NoCredentialProvider
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The tracking choice of a new user switches the trackers: declined at the opt-in, the view
 * tracked while the user decided is dropped, Tealium gets no instance and nothing goes out later.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingConsentTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun decliningTrackingStopsTheTrackers() {
        // Registered before the launch so that it sees the activity from its creation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(NoCredentialProvider)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        awaitRoute("opt_in")
        val tracking = inject<Tracking>()
        // Before any choice is made, tracking is already off.
        assertFalse(tracking.isTrackingEnabled())

        scenario.onActivity { activity ->
            val view = activity.findViewById<TextView>(R.id.opt_in_text)!!
            // The decline link is a ClickableSpan in the Spanned text and is found by the text it
            // covers. single fails if there is no such span or more than one.
            val spanned = view.text as Spanned
            spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
                .single { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == "Nur notwendige Daten erlauben" }
                .onClick(view)
        }
        awaitRoute("login")

        // The stored value is false, not null, so a decision was recorded.
        assertEquals(false, tracking.systemDataStore.userTrackingEnabled.value)
        assertFalse(tracking.isTrackingEnabled())
        assertNull(inject<TealiumTracker>().tealiumInstance.value)
        // Neither the login nor the dashboard may switch tracking back on or create a Tealium
        // instance.
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        assertFalse(tracking.isTrackingEnabled())
        assertNull(inject<TealiumTracker>().tealiumInstance.value)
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
