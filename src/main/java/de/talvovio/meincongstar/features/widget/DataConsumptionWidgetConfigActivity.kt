package de.talvovio.meincongstar.features.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.meincongstar.features.widget.compose.DataConsumptionWidgetConfigView
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The widget's configure activity: the home screen starts it when a user adds the data use
 * widget, to choose the contract whose data use it shows and its colours; the widget's link
 * (DATA_CONSUMPTION_WIDGET_CONFIG) starts it when the widget's contract has gone.
 */
class DataConsumptionWidgetConfigActivity : AppCompatActivity() {

    private val viewModel: DataConsumptionWidgetConfigViewModel by viewModels()

    // The link's query (widgetInstanceId, forceShowContractSelection) joins the host's extras.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectedViewModelFactory(this, this, (intent?.extras ?: Bundle()).apply {
            intent?.data?.let { uri -> uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) } }
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaving without applying cancels the placement of a new widget.
        setResult(RESULT_CANCELED, result())
        setContent { DataConsumptionWidgetConfigView(viewModel) }
        lifecycleScope.launch {
            viewModel.finishEvents.filterNotNull().collect { applied ->
                if (applied) setResult(RESULT_OK, result())
                finish()
            }
        }
    }

    private fun result() = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, viewModel.widgetId)
}
