/*
 * Launches the app logged out, waits for the login route, and checks that each of four login
 * strings from the app's resources appears on at least one Compose node.
 */
package de.talvovio.meincongstar.core.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.penny.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher activity of a logged-out user opens on the login screen and shows its texts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun loggedOutStartShowsTheLoginScreen() {
        launchApp()
        awaitRoute("login")

        val app = RuntimeEnvironment.getApplication()
        // useUnmergedTree also finds texts that sit inside merged nodes such as buttons. Each
        // string doubles as the assertion message, so a failure names the missing text.
        listOf(R.string.login_username, R.string.login_password, R.string.login_button, R.string.login_password_forgotten_button_title)
            .map(app::getString)
            .forEach { assertTrue(it, rule.onAllNodesWithText(it, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) }
    }
}
