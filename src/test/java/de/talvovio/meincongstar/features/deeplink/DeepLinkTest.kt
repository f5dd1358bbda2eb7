package de.talvovio.meincongstar.features.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment

/**
 * A link the phone hands the app (a web page's or another app's): the main activity passes it to
 * DeepLinkActivity, which opens the screen its `action=openView` names, or reports an unknown
 * action to the main activity as unsupported.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val application = RuntimeEnvironment.getApplication()

    private fun openLink(link: String) {
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        followStartedActivities()
    }

    @Test
    fun anOpenViewLinkOpensItsScreenAndAnUnknownActionIsReportedUnsupported() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")

        // An action the app does not know: the main activity is told the link is not supported.
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mobilecarrier://app?action=sendLetter&type=privacy")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val opened = mutableListOf<Activity>()
        awaitCondition { opened += followStartedActivities(); ShadowToast.getTextOfLatestToast() != null }
        assertTrue(opened.last() is MainActivity)
        // The dashboard is open already: the message shows all the same.
        assertEquals("Dieser Link kann in der App nicht geöffnet werden.", ShadowToast.getTextOfLatestToast())

        openLink("mobilecarrier://app?action=openView&type=privacy")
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
