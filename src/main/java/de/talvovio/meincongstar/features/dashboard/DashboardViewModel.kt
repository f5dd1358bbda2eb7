package de.talvovio.meincongstar.features.dashboard

import androidx.lifecycle.viewModelScope
import de.talvovio.injection.Injector
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.dialog.DialogRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.winback.WinBackRepository
import de.talvovio.meincongstar.features.dashboard.persistence.DashboardDataStore
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.CardViewModel
import obfuscated.Contract
import obfuscated.DashboardComponent
import obfuscated.DashboardComponentConfig
import obfuscated.DashboardConfig
import obfuscated.DashboardContractConfig
import obfuscated.DestinationChangedListener
import obfuscated.DialogBase
import obfuscated.ScreenState
import obfuscated.ScreenViewModelFactory

/**
 * The dashboard of the selected contract: the cards that have something to show, in the order
 * and with the choice the user made for this contract, the modes of arranging them, refreshing,
 * and where to go next (the contract choice while no contract is selected).
 */
class DashboardViewModel @Inject constructor(
    val navController: NavController,
    val contractSelection: SelectedContractRepository,
    private val winBackRepository: WinBackRepository,
    private val dialogRepository: DialogRepository,
    private val dashboardDataStore: DashboardDataStore,
    private val components: Set<@JvmSuppressWildcards DashboardComponent>,
) : BaseViewModel(), DestinationChangedListener {

    /** Showing the cards, arranging them, or choosing cards to add. */
    enum class Mode { NORMAL, EDIT, ADD_COMPONENTS }

    enum class NextAction { ShowTopUp, ShowContracts, None }

    val nextAction = MutableStateFlow(NextAction.None)

    /** Creates the cards' view models in the screen's scope; handed over by the screen. */
    val viewModelFactory = MutableStateFlow<ScreenViewModelFactory?>(null)

    /** The win-back offer to show, once per tap on its icon. */
    val winbackInformation = MutableSharedFlow<WinbackInformation?>(extraBufferCapacity = 1)

    private val mode = MutableStateFlow(Mode.NORMAL)
    private val isRefreshing = MutableStateFlow(false)
    private val contract = MutableStateFlow<Contract?>(null)

    /** The cards that have something to show for the selected contract. */
    private val availableComponents = MutableStateFlow<List<DashboardComponent>>(emptyList())
    private val cardViewModels = mutableMapOf<String, CardViewModel>()
    private var collectingJob: Job? = null

    val uiState: StateFlow<DashboardScreen.UiState> = combine(
        mode, isRefreshing, contract, availableComponents, dashboardDataStore.dashboardConfigFlow
    ) { mode, refreshing, contract, available, config ->
        buildState(mode, refreshing, contract, available, config)
    }.combine(winBackRepository.winBackState) { state, offer ->
        state.copy(winbackIcon = if (offer?.offerNewContract == true) R.drawable.ic_win_back else null)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DashboardScreen.UiState())

    private fun buildState(
        mode: Mode,
        refreshing: Boolean,
        contract: Contract?,
        available: List<DashboardComponent>,
        config: DashboardConfig,
    ): DashboardScreen.UiState {
        val settings = config.contracts.firstOrNull { it.contract.id == contract?.contractId }?.components.orEmpty()
        val items = available.map { component ->
            val setting = settings.firstOrNull { it.componentId == component.description.id }
            DashboardScreen.ComponentItem(
                enabled = setting?.displayed ?: true,
                component = component,
                description = component.description,
            ).withSortOrderPriority(setting?.sortOrderPriority ?: component.description.sortOrderPriority)
        }.sortedBy { it.description.sortOrderPriority }
        val addable = items.filterNot { it.enabled }
        return DashboardScreen.UiState(
            isRefreshing = refreshing,
            mode = mode,
            dashboardConfigurationEnabled = items.isNotEmpty(),
            displayedComponents = items.filter { it.enabled }.toImmutableList(),
            hasAddableComponents = addable.isNotEmpty(),
            availableComponents = addable.groupBy { it.description.category?.name.orEmpty() }.toImmutableMap(),
        )
    }

    /** Loads the selected contract (a cached one up to an hour old) and then its cards. */
    fun loadContracts() {
        viewModelScope.launch {
            try {
                contract.value = contractSelection.getContract(3600)
                collectComponents()
            } catch (e: Exception) {
                AppLogger.warn(e, "Loading the selected contract for the dashboard failed")
            }
        }
    }

    /** Follows which cards have something to show, until [cancelCollectingComponents]. */
    private fun collectComponents() {
        collectingJob?.cancel()
        collectingJob = viewModelScope.launch {
            val factory = viewModelFactory.filterNotNull().first()
            val availability = components.map { component ->
                val cardViewModel = cardViewModels.getOrPut(component.description.id) { component.createViewModel(factory) }
                cardViewModel.isAvailable().map { isAvailable -> component.takeIf { isAvailable } }
            }
            if (availability.isEmpty()) {
                availableComponents.value = emptyList()
            } else {
                combine(availability) { it.filterNotNull() }.collect { availableComponents.value = it }
            }
        }
    }

    fun cancelCollectingComponents() {
        collectingJob?.cancel()
        collectingJob = null
    }

    /** Looks whether the selected contract comes with a win-back offer (its icon then shows). */
    fun checkOfferNewContract() {
        viewModelScope.launch { winBackRepository.initInMemoryCacheFromHttpCache() }
    }

    /** The dialog whose turn it is; the screen shows it. */
    val dialog = MutableSharedFlow<DialogBase>(extraBufferCapacity = 1)

    /**
     * Looks for the dialog whose turn it is (its condition read through [injector]) and hands it
     * to the screen.
     */
    fun showDialogIfRequired(injector: Injector) {
        viewModelScope.launch { dialogRepository.nextDialog(injector)?.let { dialog.tryEmit(it) } }
    }

    fun handleDashboardUiEvent(event: DashboardScreen.UiEvent) {
        when (event) {
            DashboardScreen.UiEvent.SwitchToNormalMode -> mode.value = Mode.NORMAL
            DashboardScreen.UiEvent.SwitchToEditMode -> mode.value = Mode.EDIT
            DashboardScreen.UiEvent.SwitchToAddMode -> mode.value = Mode.ADD_COMPONENTS
            is DashboardScreen.UiEvent.RemoveComponent -> updateSettings {
                upsertComponent(event.componentId) { copy(displayed = false) }
            }
            is DashboardScreen.UiEvent.ShowComponent -> {
                // An added card goes to the end of the dashboard.
                val last = uiState.value.displayedComponents.maxOfOrNull { it.description.sortOrderPriority } ?: 0.0
                updateSettings { upsertComponent(event.componentId) { copy(displayed = true, sortOrderPriority = last + 1) } }
            }
            is DashboardScreen.UiEvent.ComponentsDragged -> updateSettings {
                event.componentsWithNewOrder.mapIndexed { index, item -> item.withSortOrderPriority(index.toDouble()) }
                    .forEach { item -> upsertComponent(item.description.id) { copy(sortOrderPriority = item.description.sortOrderPriority) } }
            }
            DashboardScreen.UiEvent.WinbackIconClicked ->
                winBackRepository.winBackState.value?.let { winbackInformation.tryEmit(WinbackInformation(it)) }
            is DashboardScreen.UiEvent.Refresh -> refresh(event.invalidateCache, event.showPullRefreshIndicator)
        }
    }

    private fun refresh(invalidateCache: Boolean, showPullRefreshIndicator: Boolean) {
        viewModelScope.launch {
            if (showPullRefreshIndicator) isRefreshing.value = true
            try {
                contract.value = contractSelection.getContract(if (invalidateCache) 0 else 3600)
                cardViewModels.values.forEach { it.refreshSelectedContract(showPullRefreshIndicator) }
            } catch (e: Exception) {
                AppLogger.warn(e, "Refreshing the dashboard failed")
            } finally {
                isRefreshing.value = false
            }
        }
    }

    /** Changes the card settings of the selected contract's dashboard and keeps them. */
    private fun updateSettings(update: ArrayList<DashboardComponentConfig>.() -> Unit) {
        val row = contract.value?.toDashboardRow() ?: return
        val config = dashboardDataStore.dashboardConfigFlow.value
        val settings = ArrayList(config.contracts.firstOrNull { it.contract.id == row.id }?.components.orEmpty()).apply(update)
        dashboardDataStore.persistConfig(
            DashboardConfig(config.contracts.filterNot { it.contract.id == row.id } + DashboardContractConfig(row, settings))
        )
    }

    /** Leaving the dashboard ends arranging its cards. */
    override fun onDestinationChanged(
        oldStack: List<ScreenState>,
        newStack: List<ScreenState>,
        stackMap: Map<String, List<ScreenState>>,
    ) {
        if (newStack.lastOrNull()?.route != "dashboard") {
            mode.value = Mode.NORMAL
        }
    }

    override fun onCleared() {
        navController.destinationListeners.remove(this)
    }
}
