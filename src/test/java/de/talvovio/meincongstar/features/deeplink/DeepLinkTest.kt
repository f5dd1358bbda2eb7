package de.talvovio.meincongstar.features.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.ui.dialogs.update.AppUpdateStorage
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import de.talvovio.meincongstar.testing.outsideIntents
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

    @Test
    fun anUnknownLinkWhileTheStoreOffersAnUpdateStartsTheUpdateAndKeepsTheLink() {
        // The store has a newer version (the Play In-App Updates stand-in's setting).
        System.setProperty("appupdate.available", "true")
        try {
            launchApp()
            awaitRoute("login")
            rule.logIn("max.muster", "Winter2024!")
            awaitRoute("dashboard")

            val link = "mobilecarrier://app?action=sendLetter&type=privacy"
            outsideIntents.clear()
            application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            awaitCondition { followStartedActivities(); outsideIntents.isNotEmpty() }
            // The store's update screen instead of the message that the link is not supported;
            // the link is kept for the start after the update.
            assertEquals("market://details?id=${application.packageName}", outsideIntents.single().dataString)
            assertEquals(link, inject<AppUpdateStorage>().pendingDeepLink.value?.uri)
        } finally {
            System.clearProperty("appupdate.available")
        }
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
