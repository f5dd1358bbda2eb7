package de.talvovio.meincongstar.features.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
 * J25: a data use widget placed on the home screen (the host's part is the AppWidgetManager
 * shadow) shows the chosen contract's data left from the stand-in: erika.muster's 6,5 of 10 GB.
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
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        val host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val widgetId = host.createWidget(DataConsumptionWidgetProvider::class.java, R.layout.widget_data_consumption)
        val text = { id: Int -> host.getViewFor(widgetId).findViewById<TextView>(id)?.text.toString() }
        awaitCondition { text(R.id.widget_remaining_volume) == "6,5 GB" }
        assertEquals("6,5 GB", text(R.id.widget_remaining_volume))
        assertEquals("von 10 GB", text(R.id.widget_initial_volume))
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
