package de.talvovio.meincongstar.testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.login.visibleRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule

/** The app's screens after the start, with waits that let Compose go idle, for up to 30 s. */
abstract class ComposeScreenTestBase {

    @get:Rule
    val rule = createEmptyComposeRule()

    protected lateinit var app: ActivityScenario<MainActivity>

    /** Taps the row that shows [text] (drawn by Compose or by views). */
    protected fun tapView(text: String) {
        val composeRow = hasClickAction() and hasAnyDescendant(hasText(text))
        var row: View? = null
        awaitCondition {
            app.onActivity { activity ->
                row = views(activity.window.decorView).firstOrNull { view ->
                    view is TextView && view.text.toString() == text && generateSequence(view as View) { it.parent as? View }.any { it.isClickable }
                }
            }
            row != null || rule.onAllNodes(composeRow, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        row?.let { shown -> generateSequence(shown) { it.parent as? View }.first { it.isClickable }.performClick() }
            ?: rule.onAllNodes(composeRow, useUnmergedTree = true)[0].tap()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Waits, keeping the main looper running, until [condition] holds (a loaded machine is slow). */
    protected fun awaitCondition(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Compose draws its frames on the test's clock, which this moves on.
            rule.waitForIdle()
            Thread.sleep(10)
        }
    }

    protected fun awaitRoute(route: String) {
        awaitCondition { visibleRoutes().lastOrNull() == route }
        assertEquals(route, visibleRoutes().lastOrNull())
    }

    protected fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    protected fun awaitShown(text: String) {
        awaitCondition { shows(text) }
        assertTrue("\"$text\" is not shown", shows(text))
    }
}
