/*
 * Shows the no-contracts view and turns its user events into navigation through
 * NoContractsViewModel. View callbacks and system back both go to handleEvent. The screen observes
 * the resulting state, navigates on Back or Dismiss, then resets the state to None so each action
 * is handled once.
 */
package de.talvovio.meincongstar.features.contractselection

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import obfuscated.navigateUpOrExit

class NoContractsScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel by viewModels<NoContractsViewModel>()

    override fun handleBack() {
        // Back is sent to the view model as an event, so it takes the same path as the view's own
        // events.
        viewModel.handleEvent(NoContractsViewModel.Event.Back)
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: LifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)
        viewModel.state.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                // Back opens the postbox list by path, while Dismiss leaves through
                // navigateUpOrExit.
                NoContractsViewModel.NextAction.Back -> navController.navigateToPath("postbox_list")
                NoContractsViewModel.NextAction.Dismiss -> navController.navigateUpOrExit()
                NoContractsViewModel.NextAction.None -> {}
            }
            // The reset keeps a re-delivered value from navigating twice. Writing None fires this
            // observer again, and the None branch ignores it.
            viewModel.state.value = NoContractsViewModel.NextAction.None
        }
    }

    @Composable
    override fun Content() {
        NoContractsView(
            viewModel::handleEvent
        )
    }
}
