/*
 * Renders the contract details screen as a stateful entry and a stateless overload. The entry
 * obtains the view model, reloads the contract on every resume and turns view events into view
 * model calls. The overload only draws the state it is given and passes actions back through
 * onEvent.
 */
package de.talvovio.meincongstar.features.contract.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.contract.contractDetailsCard
import obfuscated.FairContractDetailsUiState
import obfuscated.FairTheme

@Composable
fun FairContractDetailsView() {
    val viewModel: FairContractDetailsViewModel by LocalScreen.current.viewModels()

    // This runs on every resume, so returning to the screen also refetches the contract, not only
    // the first display.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.loadContract()
        viewModel.isResumed.value = true
    }

    // Recomposes whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    val onEvent: (FairContractDetailsViewEvent) -> Unit = { event ->
        when (event) {
            is FairContractDetailsViewEvent.NavigateUp -> viewModel.navController.popBackStack()
            is FairContractDetailsViewEvent.RetryLoadingContract -> viewModel.loadContract()
            is FairContractDetailsViewEvent.TerminateContract -> viewModel.terminateContract(event.context)
            // Dismissing an error clears the view model's dialog state.
            FairContractDetailsViewEvent.OnDismissErrorClick -> viewModel.dialogState.value = null
        }
    }

    // Hands the collected state and the event handler to the stateless overload below.
    FairContractDetailsView(uiState, onEvent)
}

@Composable
fun FairContractDetailsView(uiState: FairContractDetailsUiState, onEvent: (FairContractDetailsViewEvent) -> Unit) {
    FairThemeContainer {
        // The content is wrapped by ProgressLayout, which also receives the current progress state
        // and onEvent.
        ProgressLayout(uiState.progressState, onEvent = onEvent) {
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .padding(horizontal = FairTheme.spacing.horizontalScreenPadding, vertical = FairTheme.spacing.verticalScreenPadding),
                verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.verticalScreenPadding),
                horizontalAlignment = Alignment.Start,
            ) {
                // The card gets the same onEvent, so its actions reach the handler in the stateful
                // entry.
                contractDetailsCard(contract = uiState.contractDetails, callback = onEvent)
            }
        }
    }
}
