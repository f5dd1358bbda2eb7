package de.talvovio.meincongstar.core.dialog

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import com.urbanairship.analytics.CustomEvent
import com.urbanairship.automation.InAppAutomation
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The dashboard's notices (in-app messages of the push provider) come in turn, each once. */
@RunWith(RobolectricTestRunner::class)
class DashboardNoticeTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun shown(name: String) = InAppAutomation.shared().displayedMessages.count { it == name }

    @Test
    fun aNoticeShowsOnce() {
        val before = shown("push_opt_in")
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        awaitCondition { shown("push_opt_in") == before + 1 }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // The dashboard again, after the app was closed and opened.
        scenario.close()
        val events = CustomEvent.tracked.size
        launchApp()
        awaitRoute("dashboard")
        // The dashboard had its time to pick a dialog.
        awaitCondition { false }
        assertEquals(before + 1, shown("push_opt_in"))
        assertEquals(events, CustomEvent.tracked.size)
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
