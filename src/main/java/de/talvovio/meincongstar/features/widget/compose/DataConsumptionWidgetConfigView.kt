/*
 * Bridges the widget configuration view model to Compose. The stateful overload collects the view
 * model's uiState and hands it, with handleEvent as the callback, to a stateless overload. That
 * overload themes the screen and wraps the content in a progress layout driven by
 * uiState.dialogState, so it can run from plain state in previews or tests.
 */
package de.talvovio.meincongstar.features.widget.compose

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetConfigViewModel
import obfuscated.DataConsumptionWidgetConfigUiState

@Composable
fun DataConsumptionWidgetConfigView(viewModel: DataConsumptionWidgetConfigViewModel) {

    // Reading the collected value here makes this composable recompose with each new state the
    // view model emits.
    val uiState = viewModel.uiState.collectAsState().value

    DataConsumptionWidgetConfigView(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun DataConsumptionWidgetConfigView(
    uiState: DataConsumptionWidgetConfigUiState,
    onEvent: (DataConsumptionWidgetConfigurationEvent) -> Unit,
) {

    MainTheme {

        // The same onEvent goes to both the progress layout and the content, so every user action
        // reports through the view model's handleEvent.
        ProgressLayout(
            progressState = uiState.dialogState,
            onEvent = onEvent
        ) {
            DataConsumptionWidgetConfigContent(
                uiState = uiState,
                onEvent = onEvent
            )
        }
    }
}
