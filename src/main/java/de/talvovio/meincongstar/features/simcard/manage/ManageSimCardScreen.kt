/*
 * Hosts the SIM management view: a titled toolbar over ManageSimCardView, which shares this
 * screen's view model. Once created, the screen observes the view model's multi-SIM termination
 * action. A confirmation request leads to the confirmation route, carrying the SIM card and
 * product name under the keys that ConfirmMultiSimTerminationViewModel reads. Every handled action
 * is reset to None so it acts only once. Resuming clears the secure window flag and sends a view
 * tracking event; hiding sets it again.
 */
package de.talvovio.meincongstar.features.simcard.manage

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ManageSimCardScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: ManageSimCardViewModel by viewModels()

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.manage_sim_title)
    }

    @Composable
    override fun Content() {
        ManageSimCardView(
            viewModel = viewModel
        )
    }

    override fun onCreate(activity: ComponentActivity, lifecycle: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, lifecycle, state)

        // Observation is bound to the given screen lifecycle, and handleAction receives every
        // emitted value, None included.
        viewModel.multiSimTerminationState.observeWithLifecycle(lifecycle, ::handleAction)
    }

    private fun handleAction(action: ManageSimCardViewModel.NextViewAction) {
        when (action) {
            ManageSimCardViewModel.NextViewAction.None -> Unit

            is ManageSimCardViewModel.NextViewAction.ConfirmMultiSimTermination -> {
                navController.navigateToPath(
                    path = "confirm_multi_sim_termination",
                    bundle = Bundle().apply {
                        // Both keys must match the confirmation view model's strings exactly; a
                        // missing card makes its !! throw.
                        putParcelable("argument confirm multisim termination sim card", action.simCard)
                        putString("argument confirm multisim termination product name", action.productName)
                    }
                )
            }
        }

        // Writing None after each action consumes a navigation request so it does not navigate
        // again when observed later.
        viewModel.multiSimTerminationState.value =
            ManageSimCardViewModel.NextViewAction.None
    }

    override fun onResume() {
        setSecureWindow(false)

        val viewName = "sim-verwalten"

        // The last path segment joins viewName and the current label, so a label "SIM 2" gives
        // "sim-verwalten-SIM 2".
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "sim-karten-und-esim",
                "$viewName-${viewModel.simCardLabel.value}"
            )
        )
    }

    override fun onHide() {
        // Restores the secure window that onResume turned off while this screen was visible.
        setSecureWindow(true)
    }
}
