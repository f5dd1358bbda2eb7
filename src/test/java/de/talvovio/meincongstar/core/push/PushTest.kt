/*
 * Robolectric tests that launch the app, log in against StandInBackend and then check the state
 * the app gives the UAirship SDK. Once the notification permission is granted, the contact's named
 * user id becomes the push user id and the PUSH feature is enabled in the privacy manager.
 * Marketing opt-in links end in the backend's push settings, and logout clears the named user and
 * the feature again. setUp clears the backend's request log and brings the app to the login route
 * before each test. The companion starts the backend once for the whole class.
 */
package de.talvovio.meincongstar.core.push

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import com.urbanairship.PrivacyManager
import com.urbanairship.UAirship
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomNavigationViewModel
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomSheetEvent
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import de.talvovio.meincongstar.testing.runOffMain
import java.util.UUID
import obfuscated.MarketingOptInService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Push from the start against the stand-ins: the opt-in the dashboard's push notice offers, the
 * marketing choice stored by the backend, the push user forgotten on logout, and a received push
 * whose deep link opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * The empty rule hosts no content of its own; it lets logIn reach the Compose nodes of the
     * activity that launchApp starts.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val application = RuntimeEnvironment.getApplication()

    /** The push user id the backend gives max.muster. */
    private val uuid = UUID.nameUUIDFromBytes("push:1000002".toByteArray()).toString()

    @Before
    fun setUp() {
        // The backend lives for the whole class, so clearing its log here means the request count
        // checked later only sees this test's calls.
        StandInBackend.clearReceivedRequests()
        launchApp()
        awaitRoute("login")
    }

    /**
     * Reads the marketing flag stored for customer 1000002 straight from the backend through the
     * injected service, off the main thread. getOrNull turns a failed call into null, which no
     * condition below accepts, so polling goes on.
     */
    private fun marketingChoice() =
        runOffMain { inject<MarketingOptInService>().getPushSettings("1000002").marketingOptIn }.getOrNull()

    /**
     * After the link goes to Airship, the activities it started are run so their handling is done
     * before the next check.
     */
    private fun openLink(link: String) {
        UAirship.shared().deepLink(link)
        followStartedActivities()
    }

    @Test
    fun optingInAndOutReachesThePushProviderAndTheBackend() {
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        val airship = UAirship.shared()
        // The push notice shows as an AlertDialog on the dashboard, and user notifications are
        // still off until the permission is granted.
        awaitCondition { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertFalse(airship.pushManager.userNotificationsEnabled)

        // The push notice's button opens its link, whose activity closes at once; the phone asks
        // for the permission, the user allows it, and the answer goes to the activity that asked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val opened = followStartedActivities()
        assertTrue(opened.last().isFinishing)
        // single fails unless exactly one of the started activities asked for a permission.
        val asking = opened.single { shadowOf(it).lastRequestedPermission != null }
        assertFalse("the activity that asked stays for the answer", asking.isFinishing)
        val request = shadowOf(asking).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The user's answer is played in two steps: the shadow grant makes the permission checks
        // pass, and the callback gives the asking activity the result under the request's own
        // code.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The named user is set asynchronously, so it is polled until it equals the id derived
        // from the customer number.
        awaitCondition { airship.contact.namedUserId == uuid }
        assertTrue(airship.pushManager.userNotificationsEnabled)
        assertTrue(airship.privacyManager.isEnabled(PrivacyManager.Feature.PUSH))

        // Marketing messages: yes, then no, each stored by the backend.
        openLink("mobilecarrier://app?action=customaction&type=marketing_opt_in&optIn=true")
        // Each link runs the app's custom action and ends in a PUT at the backend. Polling the
        // backend's stored value proves the call arrived.
        awaitCondition { marketingChoice() == true }
        openLink("mobilecarrier://app?action=customaction&type=marketing_opt_in&optIn=false")
        awaitCondition { marketingChoice() == false }
        assertEquals(false, marketingChoice())
        // Exactly two PUTs, one for each link, which holds only because setUp cleared the log.
        assertEquals(2, StandInBackend.receivedRequests().count { it.toString() == "PUT customers/1000002/push-settings/marketing-opt-in" })

        // Logging out by hand, from the bottom bar's sheet.
        BottomNavigationViewModel(inject(), inject(), inject()).handleBottomSheetEvent(BottomSheetEvent.SheetMenuItemClicked("logout"))
        awaitRoute("login")
        assertNull(airship.contact.namedUserId)
        assertFalse(airship.privacyManager.isEnabled(PrivacyManager.Feature.PUSH))
    }

    @Test
    fun aReceivedPushWithADeepLinkOpensItsScreen() {
        // Granted before login, so this test needs neither the notice dialog nor a permission
        // request.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        val airship = UAirship.shared()
        awaitCondition { airship.contact.namedUserId == uuid }

        airship.pushManager.deliver("Neue Datenschutzhinweise", "mobilecarrier://app?action=openView&type=privacy")
        // single fails unless the delivered push produced exactly one posted notification.
        val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Sending the notification's PendingIntent plays the tap; the started activities are then
        // run so the deep link can reach its route.
        notification.contentIntent.send()
        followStartedActivities()

        awaitRoute("privacy")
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
