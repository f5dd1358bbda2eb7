/*
 * Shows an empty overlay while ContractLinkViewModel opens the selected contract's link, and turns
 * the view model's actions into navigation and dialogs. onCreate inflates the binding and starts
 * observing progress and actions, so it must run before Content. Close pops the back stack,
 * showing a toast first when it carries a message. ShowRetry puts an ErrorRetryDialog into the
 * binding's compose view: its cancel button tries the link again, and its retry button reloads the
 * contract.
 */
package de.talvovio.meincongstar.features.contract

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.contract.ContractLinkViewModel.Action.Close
import de.talvovio.meincongstar.features.contract.ContractLinkViewModel.Action.Reset
import de.talvovio.meincongstar.features.contract.ContractLinkViewModel.Action.ShowRetry
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.EmptyOverlayBinding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ContractLinkScreen(
	arguments: Bundle
) : BaseScreen(arguments) {

	val viewModel: ContractLinkViewModel by viewModels()

	@Inject
	lateinit var talvovioToast: TalvovioToast

	lateinit var dataBinding: EmptyOverlayBinding

	override val toolbar: Toolbar?
		get() = null

	override val toolbarTitle: String?
		get() = null

	override fun onCreate(
		activity: ComponentActivity,
		lifecycleOwner: ScreenLifecycleOwner,
		state: ScreenState
	) {
		super.onCreate(activity, lifecycleOwner, state)

		dataBinding = EmptyOverlayBinding.inflate(inflater)
		dataBinding.lifecycleOwner = lifecycleOwner
		TalvovioProgressDialog.observeProgressDialog(
			activity, viewModel.progress, lifecycleOwner
		)
		viewModel.action.observeWithLifecycle(lifecycleOwner) { action ->
			when (action) {
				Reset -> {}
				is Close -> {
					if (action.messageId != null) {
						talvovioToast.show(this@ContractLinkScreen.activity, getString(action.messageId), 1)
					}
					navController.popBackStack()
				}

				is ShowRetry -> {

					// This local copy of the flag lets either button hide the dialog at once,
					// without waiting for the view model.
					val showErrorDialog = mutableStateOf(viewModel.showError.value)

					setContent(dataBinding.composeErrorView) {
						if (showErrorDialog.value) {
							ErrorRetryDialog(
								onCancel = {
									showErrorDialog.value = false
									viewModel.openContractLink(this@ContractLinkScreen.activity)
								},
								onRetry = {
									showErrorDialog.value = false
									viewModel.loadContract()
								}
							)
						}
					}
				}
			}
			// Handled actions go back to Reset because a StateFlow drops a value equal to its
			// current one, so a second ShowRetry would otherwise never arrive.
			viewModel.action.value = Reset
		}
	}

	/**
	 * Every resume starts another attempt to open the link.
	 */
	override fun onResume() {
		viewModel.openContractLink(activity)
	}

	@Composable
	override fun Content() {
		LegacyView(dataBinding.root)
	}
}
