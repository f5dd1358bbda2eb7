package de.talvovio.meincongstar.features.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A data use widget placed on the home screen (the host's part is the AppWidgetManager
 * shadow) first shows the data left of the contract chosen in the app (erika.muster's 6,5 of
 * 10 GB); its configuration screen, started as the host starts it, binds it to her other contract,
 * whose data left it then shows.
 */
@RunWith(RobolectricTestRunner::class)
class DataConsumptionWidgetTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun widgetShowsTheContractsDataUse() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        // The contract chosen here is the one the new widget is expected to show first.
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        val host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val widgetId = host.createWidget(DataConsumptionWidgetProvider::class.java, R.layout.widget_data_consumption)
        // getViewFor is called on every read, so the text comes from the host's latest view. A
        // missing view yields the string "null", which never matches, so the polling keeps
        // waiting.
        val text = { id: Int -> host.getViewFor(widgetId).findViewById<TextView>(id)?.text.toString() }
        awaitCondition { text(R.id.widget_remaining_volume) == "6,5 GB" }
        assertEquals("6,5 GB", text(R.id.widget_remaining_volume))
        assertEquals("von 10 GB", text(R.id.widget_initial_volume))

        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(RuntimeEnvironment.getApplication(), DataConsumptionWidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val config = ActivityScenario.launchActivityForResult<DataConsumptionWidgetConfigActivity>(configure)
        // Waits up to 10 s for the dropdown to be composed before tapping it.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("data consumption widget contract dropdown menu").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("data consumption widget contract dropdown menu").performClick()
        rule.onNodeWithText("Allnet Flat S (0151 22222222)").performClick()
        rule.onNodeWithText("Widget übernehmen").performScrollTo().performClick()
        // The result is read only once the activity is destroyed.
        awaitCondition { config.state == Lifecycle.State.DESTROYED }
        assertEquals(Activity.RESULT_OK, config.result.resultCode)
        // The title is polled first, because the widget changes only after the result. The 5 GB
        // volume is then checked on that same update.
        awaitCondition { text(R.id.widget_title) == "0151 - 22222222" }
        assertEquals("von 5 GB", text(R.id.widget_initial_volume))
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
