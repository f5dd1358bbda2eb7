/*
 * Drives the bottom navigation bar and its "More" bottom sheet from navigation state and the
 * selected contract. The view model registers with the NavController for destination and
 * back-stack callbacks and mirrors the current stack key and back stack into state flows. It
 * combines these with contract-derived flags into a BottomBarUiState and a BottomSheetState.
 * Clicks come back through handleBottomBarEvent and handleBottomSheetEvent, which switch stacks,
 * toggle the sheet, emit a bottomBarEvent for the screen, or run the logout sequence. Listeners
 * added at construction are removed in onCleared.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.meincongstar.core.ui.BaseScreenViewModel
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomTabItem.RegularTabItem
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BackStackChangedListener
import obfuscated.BaseViewModel
import obfuscated.BottomBarUiState
import obfuscated.BottomSheetItem
import obfuscated.BottomSheetState
import obfuscated.DestinationChangedListener
import obfuscated.FeatureFlags
import javax.inject.Inject
import obfuscated.Resettable
import obfuscated.ScreenState
import obfuscated.NavigateToPath
import obfuscated.SwitchStack
import obfuscated.resetToLogin
import obfuscated.then

class BottomNavigationViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    private val authRepository: AuthRepository,
    private val navController: NavController,
) : BaseViewModel(), DestinationChangedListener, BackStackChangedListener {

    /**
     * Signals the screen must act on itself; None is the starting value of bottomBarEvent.
     */
    sealed class BottomBarEvent {

        data object None : BottomBarEvent()
        data object NavigateToWebPrepaidActivation : BottomBarEvent()
    }

    /**
     * Subscribes to both navigation callbacks so stackKey and backStack follow the controller;
     * onCleared undoes both registrations.
     */
    init {
        navController.destinationListeners.add(this)
        navController.backStackListeners.add(this)
    }

    /**
     * Written by handleBottomSheetEvent when the SIM activation entry must open a web page instead
     * of an in-app route.
     */
    val bottomBarEvent = MutableStateFlow<BottomBarEvent>(BottomBarEvent.None)

    /**
     * Seeded from the controller so the first UI state matches the current stack before any
     * callback arrives.
     */
    private val stackKey = MutableStateFlow(navController.currentStackKey)
    private val backStack = MutableStateFlow(navController.getCurrentBackStack())
    /**
     * Whether the More sheet is open; every tab click and every sheet event sets it back to false.
     */
    private val sheetVisible = MutableStateFlow(false)

    private val contractFlow = selectedContractRepository.getSelectedContractFlow()

    /**
     * False when no contract is selected or its features or mgm value is null; only an explicit
     * true enables it.
     */
    private val mgm2Enabled = contractFlow.mapState {
        it?.features?.mgm == true
    }

    private val partnerCardLink = contractFlow.mapState {
        it?.links?.partnerCard?.url
    }

    /**
     * True when any sheet entry's route is on the current back stack. For example, a back stack
     * containing "settings" gives true, so More is highlighted and no tab is.
     */
    private val bottomSheetItemSelected = combineStates(
        mgm2Enabled,
        partnerCardLink,
        backStack,
    ) { mgm2Enabled, partnerCardLink, backStack ->
        bottomSheetItems(
            mgm2Enabled = mgm2Enabled
        ).any { it.isSelected }
    }

    val bottomBarVisible = MutableStateFlow(false)

    /**
     * Recomputed whenever visibility, the stack key, the sheet state or the sheet selection
     * changes.
     */
    val bottomBarUiState = combineStates(
        bottomBarVisible,
        stackKey,
        sheetVisible,
        bottomSheetItemSelected
    ) { visible: Boolean, currentStackKey: String, bottomSheetVisible: Boolean, bottomSheetItemSelected: Boolean ->
        val tabs = bottomTabs
            .map {
                // For example, with stack key "contract", the sheet closed and no sheet route on
                // the back stack, only the Contract tab is selected; opening the sheet deselects
                // every tab.
                val isSelected = currentStackKey == it.route && !bottomSheetItemSelected && !bottomSheetVisible
                BottomTabItem.RegularTabItem(
                    route = it.route,
                    selectedIcon = it.selectedIcon,
                    unselectedIcon = it.unselectedIcon,
                    text = it.text,
                    isSelected = isSelected,
                    trailingIcon = it.trailingIcon
                )
            }

        // More is highlighted while the sheet is open or while a sheet screen is showing, which is
        // exactly when no tab can be selected.
        val moreSelected = bottomSheetItemSelected || bottomSheetVisible
        val moreButton = listOf(BottomTabItem.MoreTabItem(isSelected = moreSelected))

        // The More button is placed first, followed by the three tabs in companion order, giving
        // four entries.
        BottomBarUiState(
            tabs = moreButton + tabs,
            isVisible = visible
        )
    }

    /**
     * Entries are rebuilt from the contract flag and the back stack; visibility comes only from
     * sheetVisible.
     */
    val bottomSheetUiState = combineStates(
        mgm2Enabled,
        partnerCardLink,
        backStack,
        sheetVisible
    ) { mgm2Enabled, partnerCardLink, backStack, sheetVisible ->
        BottomSheetState(
            items = bottomSheetItems(
                mgm2Enabled = mgm2Enabled
            ),
            isVisible = sheetVisible
        )
    }

    /**
     * Every entry starts unselected, and routes are compared as plain strings against the
     * controller's stack keys and the routes on the current back stack.
     */
    private companion object {

        /**
         * Route strings double as stack keys and are compared with currentStackKey in
         * bottomBarUiState.
         */
        private val bottomTabs = listOf(
            RegularTabItem(
                route = "dashboard",
                selectedIcon = R.drawable.ic_dashboard_fair_filled,
                unselectedIcon = R.drawable.ic_dashboard_fair,
                text = R.string.bottombar_dashboard,
                isSelected = false,
                trailingIcon = null
            ),
            RegularTabItem(
                route = "contract",
                selectedIcon = R.drawable.ic_contract_fair_filled,
                unselectedIcon = R.drawable.ic_contract_fair,
                text = R.string.bottombar_contract,
                isSelected = false,
                trailingIcon = null
            ),
            RegularTabItem(
                route = "profile",
                selectedIcon = R.drawable.ic_profile_fair_filled,
                unselectedIcon = R.drawable.ic_profile_fair,
                text = R.string.bottombar_profile,
                isSelected = false,
                trailingIcon = null
            )
        )

        /**
         * Base entries for the sheet; bottomSheetItems copies them and adds the recommendation
         * entry and the selection state per call.
         */
        private val sheetItems = listOf(
            BottomSheetItem(
                route = "activate_sim_card",
                selectedIcon = R.drawable.ic_add_sim,
                unselectedIcon = R.drawable.ic_add_sim,
                text = R.string.activate_prepaid_card,
                isSelected = false,
                trailingIcon = null // This will be set in the mapping function
            ),
            BottomSheetItem(
                route = "service",
                selectedIcon = R.drawable.ic_help_and_service,
                unselectedIcon = R.drawable.ic_help_and_service,
                text = R.string.service_title_drawer,
                isSelected = false,
                trailingIcon = null
            ),
            BottomSheetItem(
                route = "privacy",
                selectedIcon = R.drawable.ic_data_privacy,
                unselectedIcon = R.drawable.ic_data_privacy,
                text = R.string.bottom_sheet_privacy,
                isSelected = false,
                trailingIcon = null
            ),
            BottomSheetItem(
                route = "settings",
                selectedIcon = R.drawable.ic_settings,
                unselectedIcon = R.drawable.ic_settings,
                text = R.string.settings_title,
                isSelected = false,
                trailingIcon = null
            )
        )
    }

    /**
     * Builds a fresh list each call. With mgm2Enabled the recommendation entry goes in at index 2,
     * between "service" and "privacy", giving five entries instead of four. The SIM activation
     * entry then gets the external-link icon when FeatureFlags.isEnabled(), and each entry is
     * marked selected from backStack.value.
     */
    private fun bottomSheetItems(mgm2Enabled: Boolean): List<BottomSheetItem> {
        // Works on a copy so the shared companion list is never changed by the insert.
        val items = sheetItems.toMutableList()

        if (mgm2Enabled) {
            items.add(
                index = 2,
                element = BottomSheetItem(
                    route = "start_recommendation",
                    selectedIcon = R.drawable.ic_discount_hearts,
                    unselectedIcon = R.drawable.ic_discount_hearts,
                    text = R.string.recommend,
                    isSelected = false,
                    trailingIcon = null
                )
            )
        }

        // Set the fair_external_link trailing icon for activate_sim_card if FeatureFlags are enabled
        return items.map { item ->
            if (item.route == "activate_sim_card" && FeatureFlags.isEnabled()) {
                item.copy(trailingIcon = R.drawable.fair_external_link)
            } else {
                item
            }
        }.map { item ->
            // An entry is selected while its screen is on the current back stack.
            item.copy(isSelected = backStack.value.any { it.route == item.route })
        }
    }

    /**
     * The callback only supplies the new key, so the back stack is read from the controller;
     * updating both flows keeps tab and sheet selection in step.
     */
    override fun onBackStackChanged(currentKey: String) {
        AppLogger.info("After stack key change, new key is $currentKey")

        stackKey.value = currentKey
        backStack.value = navController.getCurrentBackStack()
    }

    /**
     * Only newStack is used; the old stack and the per-key map are ignored.
     */
    override fun onDestinationChanged(
        oldStack: List<ScreenState>,
        newStack: List<ScreenState>,
        stackMap: Map<String, List<ScreenState>>
    ) {
        AppLogger.info("After back stack change, new stack is $newStack")
        backStack.value = newStack
    }

    /**
     * Without removal the controller would keep calling into a cleared view model and keep it
     * reachable.
     */
    override fun onCleared() {
        navController.destinationListeners.remove(this)
        navController.backStackListeners.remove(this)
    }

    /**
     * A tab makes its back stack the current one; a tab opened for the first time starts with the
     * screen of its route. The More button opens or closes the sheet.
     */
    fun handleBottomBarEvent(event: BottomNavEvent) {
        when (event) {
            is BottomNavEvent.NavMenuItemClicked -> {
                // Closing the sheet first lets the chosen tab show as selected again.
                sheetVisible.value = false
                navController.navigate(
                    SwitchStack(event.route)
                        .then(NavigateToPath(event.route, null)) { navController.getCurrentBackStack().isEmpty() }
                )
            }

            is BottomNavEvent.ShowBottomSheet -> sheetVisible.value = event.shouldShow
        }
    }

    /**
     * Closes the sheet; an entry opens its route, the SIM activation opens the web page where the
     * brand offers it there, and "logout" logs the customer out.
     */
    fun handleBottomSheetEvent(event: BottomSheetEvent) {
        // Runs for every event, including a plain dismissal, so the sheet never stays open after a
        // choice.
        sheetVisible.value = false
        when (event) {
            BottomSheetEvent.BottomSheetDismissed -> Unit
            is BottomSheetEvent.SheetMenuItemClicked -> when {
                // "logout" is not among the built sheet entries, so this route only arrives from
                // the UI itself.
                event.route == "logout" -> handleBottomSheetMenuItemClick()
                // Uses the same FeatureFlags condition as bottomSheetItems, so the entry showing
                // the external-link icon is the one that opens the web page.
                event.route == "activate_sim_card" && FeatureFlags.isEnabled() ->
                    bottomBarEvent.value = BottomBarEvent.NavigateToWebPrepaidActivation
                else -> navController.navigateToPath(event.route)
            }
        }
    }

    /**
     * Runs as a coroutine in viewModelScope in a fixed order: reset registered Resettable
     * instances, notify logout listeners, end the session, then return navigation to login.
     */
    fun handleBottomSheetMenuItemClick() {
        viewModelScope.launch {
            // Reset every container registration whose type is Resettable
            val container = Injector.applicationScope
            val lock = Injector.lock
            // The lock is held only while the providers are collected and is released in finally
            // even if a provider throws.
            lock.lock()
            val resettables = try {
                container.providers.values
                    .filter {
                        // Keeps providers whose type is a Class assignable to Resettable; other
                        // type kinds are skipped, and mapNotNull drops providers that yield null.
                        it.type is Class<*> && Resettable::class.java.isAssignableFrom(it.type as Class<*>)
                    }
                    .mapNotNull { it.get() as Resettable? }
            } finally {
                lock.unlock()
            }
            // reset() is called after unlocking, so reset work happens outside the lock.
            resettables.forEach { it.reset() }
            // As on every logout by hand: the push provider forgets the user.
            BaseScreenViewModel.getLogoutListeners().forEach { it.onLogout() }

            // Clear user Session
            authRepository.logoutUser()

            // Reset navigation
            navController.resetToLogin()
        }
    }
}
