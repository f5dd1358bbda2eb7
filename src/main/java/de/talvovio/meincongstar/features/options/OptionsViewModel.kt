/*
 * Backs the options screen: loadData fetches the option groups and the selected contract into
 * state flows, and uiState combines them with the pager index, the loading flag and the error
 * override into one OptionsUiState. The loading flag is raised around each load. A failed load
 * stores an error dialog in stateOverride, and that dialog outranks every computed dialog state.
 * showCheckout looks up the booked options of the chosen option's group and navigates to the
 * checkout path with them in a bundle. Any failure there is logged and shown as a notification
 * instead.
 */
package de.talvovio.meincongstar.features.options

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.options.OptionGroupsRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import kotlin.math.min
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import obfuscated.AppLogger
import obfuscated.AvailableOption
import obfuscated.AvailableOptionPredicate
import obfuscated.BaseViewModel
import obfuscated.BookedOptionComparator
import obfuscated.BookedOptionPredicate
import obfuscated.Contract
import javax.inject.Inject
import obfuscated.OptionGroup

/**
 * Retrieves all available options and booked options.
 */
class OptionsViewModel @Inject constructor(
    val navController: NavController,
    val notificationHandler: NotificationBarController,
    val optionGroupsRepository: OptionGroupsRepository,
    val resources: Resources,
    val savedStateHandle: SavedStateHandle,
    val selectedContractRepository: SelectedContractRepository,
    val tracking: Tracking,
) : BaseViewModel() {

    /**
     * True only while a loadData coroutine runs; it is reset in finally, so it also clears after a
     * failure.
     */
    private val isLoading = MutableStateFlow(false)

    // page we are at right now in the Pager
    val selectedIndex = MutableStateFlow(0)

    /**
     * Null until loadDataBody publishes the contract; while it is null and nothing is loading, the
     * screen shows the empty state.
     */
    val contract = MutableStateFlow<Contract?>(null)

    // error dialog that replaces the computed dialog state while set
    val stateOverride = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    /**
     * Filled by loadDataBody and read by showCheckout to find the booked options of an option's
     * group.
     */
    val optionGroups = MutableStateFlow<List<OptionGroup>>(emptyList())

    /**
     * A UI state representing the complete UI state of the options screen.
     */
    val uiState: DerivedStateFlow<OptionsUiState> = combineStates(
        optionGroups,
        contract,
        selectedIndex,
        contract.mapState { it?.addSimCardAllowed ?: false },
        isLoading,
        stateOverride
    ) { optionGroups, selectedContract, pageIndex, addSimCardAllowed, loading, dialogOverride ->
        OptionsUiState(
            pages = optionGroups.map { OptionsUiState.Page(it, it.bookedOptions.filter(BookedOptionPredicate::invoke).sortedWith(BookedOptionComparator()), it.availableOptions.filter(AvailableOptionPredicate::invoke)) },
            state = dialogOverride ?: if (loading) {
                // Loading is checked before the content conditions, so only an error override can
                // replace this state.
                DialogState.ContentState()
            } else if (optionGroups.isNotEmpty() && selectedContract != null) {
                // Content appears only once at least one group exists and a contract has been
                // loaded.
                DialogState.DialogHidden
            } else {
                DialogState.EmptyState
            },
            selectedPageIndex = min(optionGroups.lastIndex, pageIndex),
            showAddMultiSim = addSimCardAllowed
        )
    }

    /**
     * Loads the option groups and the contract while the loading dialog shows; a failure shows the
     * error dialog.
     */
    fun loadData() {
        // Runs in viewModelScope, so the load is cancelled together with the ViewModel.
        viewModelScope.launch {
            isLoading.value = true
            try {
                loadDataBody()
            } catch (e: Exception) {
                // Any exception thrown by loadDataBody, whether from the repositories or from
                // navigation, ends up here and switches the screen to the error dialog.
                onLoadDataFailed(e)
            } finally {
                isLoading.value = false
            }
        }
    }

    fun showCheckout(contract: Contract, availableOption: AvailableOption) {
        try {
            // checkNotNull throws when no group has the option's type, and that exception lands in
            // the catch below.
            val bookedOptions = checkNotNull(optionGroups.value.find { it.type == availableOption.type }?.bookedOptions)
            val checkoutData = availableOption.toCheckoutEntry(bookedOptions, contract.product.name)
            navController.navigateToPath(
                path = "option_order_checkout",
                bundle = Bundle().apply {
                    putParcelable("checkoutData", checkoutData)
                }
            )
        } catch (e: Exception) {
            AppLogger.error(e, "Unable to show checkout screen for available option with id '${availableOption.productId}'")
            notificationHandler.showErrorResId(R.string.error_generic_msg, "options")
        }
    }
}
