/*
 * Drives the bills screen: fetchData loads bills from the repository, groups them into rows under
 * a formatted month key and writes that map to the saved state, whose flow, combined with a
 * loading flag, becomes uiState. handleAction turns UI actions into one running download or into
 * one-off events on the events flow. Both paths share isLoading, so a fetch or a download shows
 * the dialog state and hides the empty view until it ends. Failures on either path become
 * ShowErrorToast events instead of escaping.
 */
package de.talvovio.meincongstar.features.bills

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.download.OpenOrShareFileException
import de.talvovio.meincongstar.features.bills.mars.BillType
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.emitInScope
import de.talvovio.meincongstar.features.bills.BillsAction.BackClick
import de.talvovio.meincongstar.features.bills.BillsAction.Download
import de.talvovio.meincongstar.features.bills.BillsAction.OnDismiss
import de.talvovio.meincongstar.features.bills.BillsViewModel.UiEvent.Finish
import de.talvovio.meincongstar.features.bills.BillsViewModel.UiEvent.ShowErrorToast
import de.talvovio.penny.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.DateFormatter
import javax.inject.Inject
import obfuscated.MobileConnectionRepository

class BillsViewModel @Inject constructor(
    val mobileConnection: MobileConnectionRepository,
    private val billsRepository: BillsRepository,
    viewAndEventTracking: Tracking,
    private val savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    companion object {
        const val DEFAULT_MARKER = 0
    }

    val tracking = viewAndEventTracking

    private var downloadJob: Job? = null
    /**
     * With no replay, an event emitted while nothing collects is dropped.
     */
    val events = MutableSharedFlow<UiEvent>()
    private val isLoading = MutableStateFlow(false)

    /**
     * Recomputed whenever the stored map or the loading flag changes; the empty view needs a map
     * with no keys, so keys holding empty lists still count as data.
     */
    val uiState: DerivedStateFlow<BillsUiState> = combineStates(
        savedStateHandle.getStateFlow("bills", emptyMap<String, List<BillingMonthItem>>()),
        isLoading
    ) { bills, isLoading ->
        BillsUiState(
            dialogState = if (isLoading) {
                DialogState.ContentState()
            } else {
                DialogState.DialogHidden
            },
            items = bills,
            emptyDataVisible = bills.isEmpty() && !isLoading
        )
    }

    fun handleAction(action: BillsAction) {
        when (action) {

            is Download -> {
                viewModelScope.launch {
                    isLoading.value = true
                    try {
                        // coroutineScope waits for the launched download and rethrows its failure
                        // here, so repository errors reach the catch below.
                        coroutineScope {
                            // Cancelling the earlier download keeps only the latest one running.
                            downloadJob?.cancel()

                            downloadJob = launch {
                                billsRepository.downloadAndShowBillsInformation(
                                    action.item.id,
                                    action.item.fileName
                                )
                            }
                        }
                    } catch (t: Throwable) {
                        events.emitInScope(
                            scope = viewModelScope,
                            value = if (t is OpenOrShareFileException) {
                                ShowErrorToast(
                                    textResId = R.string.error_no_suitable_application_for_opening_available,
                                    listOf(".pdf")
                                )
                            } else {
                                ShowErrorToast(R.string.bills_error_title)
                            }
                        )
                    } finally {
                        // The awaited download has ended by now, so the flag stays on only when a
                        // newer Download has already put an active job in downloadJob; that newer
                        // call clears the flag when it ends.
                        if (downloadJob?.isActive != true) isLoading.value = false
                    }
                }
            }

            is OnDismiss -> Unit

            BackClick -> events.emitInScope(viewModelScope, value = Finish)
        }
    }

    fun fetchData() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                // Bills are sorted in their natural order, reversed, and distinct keeps each month
                // once in order of first appearance.
                val bills = billsRepository.getBills(false).sortedDescending()
                val months = bills.map { bill -> bill.month }.distinct()

                val items = months.map { month ->
                    val documentDate = month.format(DateFormatter.documentDateFormatter)
                    val groupingKey = month.format(DateFormatter.groupingKeyFormatter)
                    val monthlyBills = bills.filter { it.month == month }

                    // Only the first monthly invoice and the first itemized statement of a month
                    // are used, and they share one row.
                    val bill = monthlyBills.find { it.type == BillType.MONTHLY_INVOICE }?.let {
                        BillAmount(it.id, it.title, it.fileName, it.amount, documentDate, it.type)
                    }

                    val document = monthlyBills.find { it.type == BillType.ITEMIZED_STATEMENT }?.let {
                        BillDocument(it.id, it.title, it.fileName, documentDate)
                    }

                    // A month with an invoice, a statement and one one-time invoice yields two
                    // rows: (invoice, statement) and (one-time invoice, null); a month with none
                    // of these types yields an empty list.
                    val monthlyItems = if (bill != null || document != null) {
                        listOf(BillingMonthItem(month, bill, document))
                    } else {
                        emptyList()
                    }

                    val additionalBills =
                        monthlyBills
                            .filter { it.type in listOf(BillType.ONE_TIME_INVOICE, BillType.TOTAL_INVOICE) }
                            .map {
                                BillingMonthItem(
                                    month,
                                    BillAmount(
                                        it.id,
                                        it.title,
                                        it.fileName,
                                        it.amount,
                                        documentDate,
                                        it.type
                                    ),
                                    null
                                )
                            }

                    groupingKey to (monthlyItems + additionalBills)
                }

                // Months that format to the same grouping key are merged by joining their lists in
                // month order, then keys are sorted as strings, descending.
                val groupedItems = items
                    .groupBy { it.first }
                    .mapValues { entry -> entry.value.flatMap { it.second } }
                    .toSortedMap(compareByDescending { it })

                // Writing this key stores the map in the saved state and pushes it into the flow
                // behind uiState.
                savedStateHandle["bills"] = groupedItems
            } catch (t: Throwable) {
                // On failure the stored map is left unchanged.
                events.emit(ShowErrorToast(R.string.bills_error_title))
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * One-off events for the UI.
     */
    sealed class UiEvent {
        /**
         * arguments travel with the string resource and default to none.
         */
        data class ShowErrorToast(val textResId: Int, val arguments: List<Any> = emptyList()) :
            UiEvent()

        data object Finish : UiEvent()
    }
}
