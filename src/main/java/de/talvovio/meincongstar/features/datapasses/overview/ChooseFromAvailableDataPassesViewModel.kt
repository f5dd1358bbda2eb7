/*
 * Holds the bookable passes, the chosen index and a busy flag in three state flows and combines
 * them into the UI state, so any change recomputes the list, the title and the price. loadData
 * fills the passes and raises toasts through viewAction, and handleEvent changes the selection or
 * opens the checkout with the chosen pass. The selection starts at index 0, and loadData does not
 * reset it.
 */
package de.talvovio.meincongstar.features.datapasses.overview

import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.features.datapasses.BookDataPassRepository
import de.talvovio.meincongstar.features.datapasses.checkout.PriceDivideAndRemainderSelector
import de.talvovio.meincongstar.features.datapasses.checkout.PriceFractionSelector
import de.talvovio.meincongstar.features.datapasses.checkout.PriceIntegerSelector
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.ChooseFromAvailableDataPassesUiState

/** What the user does on the list of bookable passes. */
sealed class ChooseFromAvailableDataPassesViewEvent {
    /**
     * The index is stored as it is; an index outside the list selects nothing.
     */
    data class Select(val index: Int) : ChooseFromAvailableDataPassesViewEvent()
    data object NavigateToCheckout : ChooseFromAvailableDataPassesViewEvent()
}

/**
 * The contract's bookable data passes: loads them, keeps the chosen one (the first at the start)
 * and hands it to the checkout.
 */
class ChooseFromAvailableDataPassesViewModel @Inject constructor(
    private val bookDataPassRepository: BookDataPassRepository,
    private val navController: NavController,
    private val tracking: Tracking,
) : BaseViewModel() {

    sealed class ViewAction {
        data class ShowToast(@StringRes val messageId: Int) : ViewAction()
        data object Reset : ViewAction()
    }

    /**
     * A StateFlow passes on only changed values, so an equal ShowToast set twice in a row is
     * emitted once.
     */
    val viewAction = MutableStateFlow<ViewAction>(ViewAction.Reset)

    /**
     * Null until a load succeeds; trackEmptyState tells this apart from an empty list.
     */
    private val dataPasses = MutableStateFlow<List<DataPass>?>(null)
    private val selectedIndex = MutableStateFlow(0)
    private val loading = MutableStateFlow(false)

    val uiState = combineStates(dataPasses, selectedIndex, loading) { passes, selected, busy ->
        val chosen = passes?.getOrNull(selected)
        // Example: passes A, B and C with selected 1 give B's price, and only B's item is marked;
        // with no passes or an index out of range, both price fields are empty.
        val price = chosen?.let { PriceDivideAndRemainderSelector(it) }
        // The SpeedOn title is used as soon as any one pass is SpeedOn.
        ChooseFromAvailableDataPassesUiState(
            toolbarTitle = if (passes.orEmpty().any { it.isSpeedOn }) R.string.book_datapass_title_speedon else R.string.book_datapass_title,
            progressState = if (busy) DialogState.ContentState() else DialogState.DialogHidden,
            dataPasses = passes.orEmpty().mapIndexed { index, pass ->
                ChooseFromAvailableDataPassesUiState.DataPassItem(
                    name = pass.title,
                    description = "${pass.duration.formattedValue} · ${pass.price.formattedValue()}",
                    isSelected = index == selected,
                )
            },
            price = price?.let { PriceIntegerSelector(it) }.orEmpty(),
            priceFraction = price?.let { PriceFractionSelector(it) }.orEmpty(),
        )
    }

    fun loadData() {
        // Set before the launch so the progress shows at once; the finally block clears it after
        // success, failure and cancellation.
        loading.value = true
        viewModelScope.launch {
            try {
                val passes = bookDataPassRepository.getBookableDataPasses()
                dataPasses.value = passes
                // A successful but empty answer is shown as booking not possible, not as an error.
                if (passes.isEmpty()) viewAction.value = ViewAction.ShowToast(R.string.datapass_booking_not_possible_dialog_message)
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling the scope is not reported as a load error.
                throw cancellation
            } catch (error: Throwable) {
                viewAction.value = ViewAction.ShowToast(R.string.error_dialog_message)
            } finally {
                loading.value = false
            }
        }
    }

    /** Tracks the page of a contract that has no pass to book. */
    fun trackEmptyState() {
        // Nothing is tracked while the list is null (no load has succeeded yet) or not empty.
        if (dataPasses.value?.isEmpty() == true) {
            tracking.trackViewEventWithParams(listOf("vertrag", "datenpass", "nicht-verfuegbar"))
        }
    }

    fun handleEvent(event: ChooseFromAvailableDataPassesViewEvent) {
        when (event) {
            is ChooseFromAvailableDataPassesViewEvent.Select -> selectedIndex.value = event.index
            ChooseFromAvailableDataPassesViewEvent.NavigateToCheckout -> {
                // Does nothing when no passes are loaded or the index lies outside the list.
                val chosen = dataPasses.value?.getOrNull(selectedIndex.value) ?: return
                navController.navigateToPath("data_pass_checkout", bundleOf("extra data pass" to chosen))
            }
        }
    }
}
