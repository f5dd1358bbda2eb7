/*
 * Logs in and lands on the dashboard, then fires an openBrowser deep link at the application and
 * checks the intent that leaves the app. The two tests follow the same steps up to the link. With
 * webtoken=true, the outgoing path must name the token the backend issued for the target. Without
 * it, the outgoing data must be the target itself. The backend runs once for the whole class.
 */
package de.talvovio.meincongstar.features.deeplinkbrowser

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import de.talvovio.meincongstar.testing.outsideIntents
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A link with action=openBrowser and webtoken=true: the app asks the backend for a web token
 * for the target page and opens the signed-in address in the browser, then goes back. Without
 * webtoken the page itself opens in the browser.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkBrowserTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun anOpenBrowserLinkOpensItsPageWithTheTokenTheBackendIssued() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        // Cleared after the login so that only intents caused by the link are counted; single()
        // below fails if anything else was recorded.
        outsideIntents.clear()

        val target = "https://shop.example.de/angebote"
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("mobilecarrier://app?action=openBrowser&webtoken=true&target=$target"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        // followStartedActivities is called on every poll before the check, until the handling of
        // the link has recorded an outside intent.
        awaitCondition { followStartedActivities(); outsideIntents.isNotEmpty() }

        // The last issued token is taken because the backend lives for the whole class, so an
        // earlier test may have issued tokens too.
        val token = StandInBackend.webTokensIssued().last()
        assertEquals(target, token.redirectUrl)
        // The outgoing address carries only the token, as /webtokens/<token>; the target is held
        // by the backend as the token's redirectUrl, checked above.
        assertEquals("/webtokens/${token.token}", outsideIntents.single().data?.path)
        awaitRoute("dashboard")
    }

    @Test
    fun anOpenBrowserLinkWithoutWebTokenOpensItsPage() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        outsideIntents.clear()

        val target = "https://shop.example.de/angebote"
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("mobilecarrier://app?action=openBrowser&target=$target"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        awaitCondition { followStartedActivities(); outsideIntents.isNotEmpty() }
        // Without webtoken no token is involved: the recorded intent's data string equals the
        // target exactly.
        assertEquals(target, outsideIntents.single().dataString)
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
