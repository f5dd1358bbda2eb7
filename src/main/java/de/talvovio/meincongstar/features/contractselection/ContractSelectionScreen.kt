/*
 * Shows the contract list as a data-bound legacy view driven by ContractSelectionViewModel.
 * onCreate inflates the binding and attaches the progress dialog. It then observes two event
 * streams: contract events open a Compose retry dialog or route to the no-contracts screen, and
 * navigation events are forwarded to navController. onResume reloads contracts unless the
 * saved-state flag "SUPPRESS_RELOADING_CONTRACTS" is true, then clears it, so a suppression covers
 * a single resume. Back handling and the load-failure cancel both end the app through
 * finishAffinity when the view model's closeAppOnBackNavigation is set.
 */
package de.talvovio.meincongstar.features.contractselection

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.penny.R
import obfuscated.ContractSelectionBinding
import kotlinx.coroutines.launch
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState

class ContractSelectionScreen(arguments: Bundle) : BaseScreen(arguments, false) {

    private val viewModel by viewModels<ContractSelectionViewModel>()
    private lateinit var dataBinding: ContractSelectionBinding

    override val toolbarTitle: String?
        get() = getString(R.string.contracts_title)

    override val toolbar: Toolbar?
        get() = dataBinding.contractsToolbar

    override fun handleBack() {
        // When closeAppOnBackNavigation is set, back finishes this activity and the activities
        // below it with the same affinity, instead of popping only this screen.
        if (viewModel.closeAppOnBackNavigation) {
            activity.finishAffinity()
        } else {
            super.handleBack()
        }
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: LifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)
        // Load layout, create views and register viewmodel
        dataBinding = ContractSelectionBinding.inflate(inflater)
        // Data binding needs the lifecycle owner so that LiveData used in the layout expressions
        // updates the views while this screen is active.
        dataBinding.setLifecycleOwner(lifecycleOwner)
        dataBinding.contractsToolbar.setTitle(R.string.contracts_title)
        dataBinding.contractsList.isNestedScrollingEnabled = false
        TalvovioProgressDialog.observeProgressDialog(activity, viewModel.progressState, lifecycleOwner)
        dataBinding.viewModel = viewModel

        viewModel.contractStateEvents.observe(lifecycleOwner) { event ->
            if (event is ContractSelectionViewModel.ContractSelectionEvent.ContractSelectionError) {

                // The retry captures the contractId of the failed choice, so retrying selects that
                // same contract again.
                val retry = { viewModel.chooseContractAndNavigate(event.contractId) }

                // A new visibility state is created for each error event, starting from
                // contractsError's current value. Each event therefore shows its dialog even if an
                // earlier dialog was dismissed.
                val showErrorDialog = mutableStateOf(viewModel.contractsError.value)
                setContent(dataBinding.composeErrorView) {
                    if (showErrorDialog.value) {
                        ErrorRetryDialog(
                            onRetry = {
                                showErrorDialog.value = false
                                retry()
                            },
                            onCancel = {
                                showErrorDialog.value = false
                                viewModel.refreshModel()
                            }
                        )
                    }
                }
            } else if (event is ContractSelectionViewModel.ContractSelectionEvent.NoContracts) {
                // When there are no contracts at all, the screen routes to the info screen instead
                // of leaving an empty list.
                navController.navigateToPath("/postbox_not_contracts_info_screen")
            } else if (event is ContractSelectionViewModel.ContractSelectionEvent.LoadingContractsFailed) {
                // When loading the list fails, retry reloads the whole model. Cancel repeats the
                // handleBack decision inline.
                val showErrorDialog = mutableStateOf(viewModel.contractsError.value)
                setContent(dataBinding.composeErrorView) {
                    if (showErrorDialog.value) {
                        ErrorRetryDialog(
                            onRetry = {
                                showErrorDialog.value = false
                                viewModel.refreshModel()
                            },
                            onCancel = {
                                showErrorDialog.value = false
                                if (viewModel.closeAppOnBackNavigation) {
                                    // The qualified receiver selects the screen's activity
                                    // property rather than the onCreate parameter with the same
                                    // name.
                                    this@ContractSelectionScreen.activity.finishAffinity()
                                } else {
                                    handleBack()
                                }
                            }
                        )
                    }
                }
            }
        }

        // Each navigation event carries a stack operation that navController applies unchanged.
        viewModel.navigationEvents.observe(lifecycleOwner) { event ->
            navController.navigate(event.stackOperation)
        }

        // The subscription runs in the lifecycle scope, so it is cancelled when that lifecycle is
        // destroyed.
        lifecycleOwner.lifecycleScope.launch { viewModel.subscribeToChanges() }
    }

    @Composable
    override fun Content() {
        // This wraps the binding root, so onCreate must have run before Content composes;
        // otherwise dataBinding is uninitialised.
        LegacyView(dataBinding.root)
    }

    override fun onResume() {
        val savedStateHandle = viewModel.savedStateHandle
        // Only an explicit true suppresses the reload; a missing or false value reloads. Example:
        // with the flag true, this resume skips refreshModel, and the reset below makes the next
        // resume reload.
        if (savedStateHandle.get<Boolean>("SUPPRESS_RELOADING_CONTRACTS") != true) {
            viewModel.refreshModel()
        }
        savedStateHandle["SUPPRESS_RELOADING_CONTRACTS"] = false

        // A view event is tracked on every resume, whether or not contracts were reloaded.
        tracking.trackViewEventWithParams(listOf("vertragsauswahl"))
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.logout, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> handleBack()
            // Logout goes through the shared base view model, not this screen's view model.
            R.id.logout -> getBaseViewModel().logoutUserAndNavigateToLogin()
        }
        // Returns true for every item, including ids that neither branch matches.
        return true
    }
}
