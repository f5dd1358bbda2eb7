/*
 * Hosts the dashboard screen. Lifecycle callbacks drive DashboardViewModel, and observers watch
 * its dialog, navigation and winback streams. The header and body are drawn from one UiState flow,
 * and their events go back to handleDashboardUiEvent. The observers and the view model factory are
 * installed in onCreate. onResume then either reloads contract data or, when no contract is
 * selected, asks for navigation to the contracts screen.
 */
package de.talvovio.meincongstar.features.dashboard

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider as C
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.injection.InjectedViewModelFactory as ArgumentsViewModelFactory
import de.talvovio.meincongstar.shared.util.PermissionHelper
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import java.time.Clock
import javax.inject.Inject
import kotlin.reflect.KClass as ModelClass
import obfuscated.BaseViewModel
import obfuscated.ComponentDescription
import obfuscated.DashboardComponent
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import obfuscated.ScreenViewModelFactory

class DashboardScreen(arguments: Bundle) : BaseScreen(arguments, hasTopBar = true) {

    @Inject
    lateinit var contractRepository: Clock

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Obtained through the viewModels() delegate and used by the lifecycle callbacks and both
     * composables.
     */
    private val viewModel: DashboardViewModel by viewModels()

    /**
     * Snapshot rendered by both TopBarView and Content; the defaults describe an empty dashboard
     * in NORMAL mode with nothing refreshing and no dialog.
     */
    data class UiState(
        val winbackIcon: Int? = null,
        val isRefreshing: Boolean = false,
        val isDialogShowing: Boolean = false,
        val mode: DashboardViewModel.Mode = DashboardViewModel.Mode.NORMAL,
        val dashboardConfigurationEnabled: Boolean = false,
        val displayedComponents: ImmutableList<ComponentItem> = persistentListOf(),
        val hasAddableComponents: Boolean = false,
        val availableComponents: ImmutableMap<String, List<ComponentItem>> = persistentMapOf()
    )

    data class ComponentItem(
        val enabled: Boolean,
        val component: DashboardComponent,
        val description: ComponentDescription
    ) {
        // A readable label for logs. For example, a null category with id "a" and priority 2.0
        // gives "unknown category: a, sortOrderPriority=2.0".
        override fun toString(): String {
            val categoryName = description.category?.name ?: "unknown category"
            return "$categoryName: ${description.id}, sortOrderPriority=${description.sortOrderPriority}"
        }
    }

    /**
     * Actions raised by the header and body composables, all passed to
     * viewModel.handleDashboardUiEvent.
     */
    sealed class UiEvent {
        data object SwitchToNormalMode : UiEvent()
        data object SwitchToAddMode : UiEvent()
        data object SwitchToEditMode : UiEvent()
        data class RemoveComponent(val componentId: String) : UiEvent()
        data class ShowComponent(val componentId: String) : UiEvent()
        data object WinbackIconClicked : UiEvent()
        data class ComponentsDragged(val componentsWithNewOrder: List<ComponentItem>) : UiEvent()
        data class Refresh(
            val invalidateCache: Boolean,
            val showPullRefreshIndicator: Boolean
        ) : UiEvent()
    }

    /**
     * finishAffinity closes this activity and the ones below it in its task, so back from the
     * dashboard does not return to an earlier screen.
     */
    override fun handleBack() {
        activity.finishAffinity()
    }

    /**
     * Stops component collection while hidden; onResume cancels again before reloading, so a new
     * load does not run alongside an old collection.
     */
    override fun onHide() {
        viewModel.cancelCollectingComponents()
    }

    /**
     * With a selected contract the screen refreshes its data. Without one it sets nextAction,
     * which the observer from onCreate turns into navigation to /dashboard/contracts.
     */
    override fun onResume() {
        if (viewModel.contractSelection.isContractSelected) {
            viewModel.cancelCollectingComponents()
            viewModel.showDialogIfRequired(injector)
            viewModel.checkOfferNewContract()
            viewModel.loadContracts()
        } else {
            viewModel.nextAction.value = DashboardViewModel.NextAction.ShowContracts
        }

        // The view event is tracked on every resume, whichever branch ran.
        tracking.trackViewEventWithParams(listOf("uebersicht"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        state: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, state)

        // Each emitted dialog is shown with this screen as its host.
        viewModel.dialog.observeWithLifecycle(lifecycleOwner, action = { it.showDialog(this) })

        viewModel.nextAction.observeWithLifecycle(
            lifecycleOwner,
            action = { nextAction ->
                when (nextAction) {
                    DashboardViewModel.NextAction.ShowTopUp -> {
                        navController.navigateToPath("/dashboard/topup")
                    }
                    DashboardViewModel.NextAction.ShowContracts -> {
                        navController.navigateToPath("/dashboard/contracts")
                    }
                    DashboardViewModel.NextAction.None -> {
                    }
                }
                if (nextAction != DashboardViewModel.NextAction.None) {
                    // Resetting to None after handling stops a stale action from being acted on
                    // again. For example, ShowTopUp would otherwise navigate to /dashboard/topup a
                    // second time when the value is observed anew. None itself is not written
                    // again.
                    viewModel.nextAction.value = DashboardViewModel.NextAction.None
                }
            }
        )

        // A null winback result is ignored; any other result shows itself on this screen.
        viewModel.winbackInformation.observeWithLifecycle(lifecycleOwner) { featureForWinbackInformationResult ->
            featureForWinbackInformationResult?.show(this)
        }

        if (activity.intent.getBooleanExtra(DEEP_LINK_NOT_SUPPORTED, false)) {
            // The extra is removed before the toast, so a later onCreate with the same intent does
            // not show the message twice.
            this.activity.intent.removeExtra(DEEP_LINK_NOT_SUPPORTED)
            talvovioToast.show(
                this.activity,
                getString(R.string.deep_link_unknown_error_message),
                Toast.LENGTH_LONG
            )
        }

        // Creates view models scoped to this back stack entry, or, when a key is given, to the
        // owner the nav controller resolves for that key. That owner is passed to the factory and
        // also supplies the ViewModelStore.
        val vmFactory: ScreenViewModelFactory = object : ScreenViewModelFactory {
            override fun <VM : BaseViewModel> create(
                type: ModelClass<VM>,
                viewModelKey: String?
            ): VM = run {
                val owner = backStackEntry.savedStateOwner
                val factory = ArgumentsViewModelFactory(
                    activity,
                    if (viewModelKey != null) navController.getViewModel(viewModelKey, owner) else owner,
                    arguments
                )

                val storeOwner = backStackEntry.savedStateOwner
                val provider = C(
                    (if (viewModelKey != null) {
                        navController.getViewModel(viewModelKey, storeOwner)
                    } else {
                        storeOwner
                    }).viewModelStore,
                    factory
                )

                // With a key, the provider stores the instance under that key, so several view
                // models of one type can exist side by side. Without a key it uses the provider's
                // default key for the type.
                when (val key = viewModelKey) {
                    null -> provider[type]
                    else -> provider[key, type]
                }
            }
        }

        // The view model receives the factory through this value; backStackEntry and navController
        // are read only when create is called.
        viewModel.viewModelFactory.value = vmFactory

        // Registers the view model for destination-change callbacks on its nav controller.
        viewModel.navController.destinationListeners.add(viewModel)
    }

    @Composable
    override fun TopBarView() {
        // Collection pauses while the lifecycle is below STARTED, the default of
        // collectAsStateWithLifecycle.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        DashboardHeader(
            state = uiState,
            onEvent = viewModel::handleDashboardUiEvent,
            modifier = Modifier.focusGroup(),
        )
    }

    @Composable
    override fun Content() {
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        // Uses the same state and event handler as the top bar, so header and body reflect one
        // state.
        DashboardView(
            uiState,
            viewModel::handleDashboardUiEvent,
        )
    }

    companion object {
        /**
         * Intent extra key that onCreate reads and then clears.
         */
        const val DEEP_LINK_NOT_SUPPORTED = "DEEP_LINK_NOT_SUPPORTED"
    }
}
