/*
 * Loads the selected contract's SIM cards and turns list events into navigation. refresh() reads
 * the contract once, puts its product name in the headline and then loads in a coroutine: first
 * the cards, then, only if booking is possible, the bookable cards. The result or an error dialog
 * goes into uiState. The error dialog's buttons carry Retry and Back events, which come back
 * through handleEvent: Retry runs refresh() again and Back navigates back. Select and Add pass the
 * stored headline on as the product name.
 */
package de.talvovio.meincongstar.features.simcard.overviewlist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.simcard.shared.SimCardRepository
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ScrollPosition
import obfuscated.SimCard
import obfuscated.SimCardDetail
import obfuscated.SimCardListUiState

/**
 * Loads the selected contract's SIM cards. Unless the list was opened for PIN/PUK only, a tile to
 * book an extra card follows the cards when the contract allows one and one is bookable.
 */
class SimCardListViewModel @Inject constructor(
    private val simCardRepository: SimCardRepository,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    /**
     * Read once at construction; a missing argument counts as false, so the booking tile is
     * offered unless the caller asks otherwise.
     */
    private val ignoreMultiSimBooking =
        savedStateHandle.get<Boolean>("ARGUMENT_IGNORE_MULTISIM_BOOKING_POSSIBLE") ?: false

    /**
     * Every change goes through update with copy, so fields one step does not set, such as
     * scrollPosition, survive a refresh.
     */
    val uiState = MutableStateFlow(SimCardListUiState())

    val navigationAction = SingleLiveEvent<NavigationAction>()

    sealed class NavigationAction {
        data object NavigateBack : NavigationAction()
        data class BookSimCard(val productName: String?, val overOption: String?) : NavigationAction()
        data class ManageSimCard(
            val simCard: SimCard,
            val productName: String?,
            val deepLinkWebTarget: String?,
            val removeFromBackStack: Boolean,
        ) : NavigationAction()
    }

    /**
     * Takes the contract's value at call time instead of collecting the flow, so a contract chosen
     * later is only picked up by the next refresh or Retry.
     */
    fun refresh() {
        val contract = simCardRepository.selectedContractFlow().value
        if (contract == null) {
            navigationAction.value = NavigationAction.NavigateBack
            return
        }
        // The headline is set before the request, so Select and Add still get the product name
        // when loading fails.
        uiState.update { it.copy(progressState = DialogState.ContentState(), headlineValue = contract.product.name) }
        viewModelScope.launch {
            try {
                val simCards = simCardRepository.getSimCards(contract.contractId)
                // Because && short-circuits, the second request is sent only when the flag is off
                // and addSimCardAllowed is exactly true; a null flag counts as not allowed.
                val bookable = !ignoreMultiSimBooking && contract.addSimCardAllowed == true &&
                    simCardRepository.getBookableSimCards(contract.contractId).isNotEmpty()
                // Emptiness is checked before the tile is added. A contract with no cards but a
                // bookable one therefore shows the empty message, and its list holds only the
                // booking tile.
                uiState.update {
                    it.copy(
                        progressState = if (simCards.isEmpty()) DialogState.StringResource(R.string.sim_card_list_empty) else DialogState.DialogHidden,
                        simCards = if (bookable) simCards + SimCardDetail else simCards,
                    )
                }
            } catch (exception: Exception) {
                // Either request can end up here. A null message is logged as the text "null".
                AppLogger.log(exception.message.toString())
                uiState.update {
                    it.copy(
                        progressState = DialogState.ErrorDialogState(
                            positiveButton = DialogButton(R.string.dialog_retry, SimCardListEvent.Retry),
                            negativeButton = DialogButton(R.string.dialog_negative, SimCardListEvent.Back),
                        )
                    )
                }
            }
        }
    }

    fun handleEvent(event: SimCardListEvent) {
        when (event) {
            is SimCardListEvent.Select -> navigationAction.value = NavigationAction.ManageSimCard(
                event.simCard, uiState.value.headlineValue, null, false
            )
            SimCardListEvent.Add -> navigationAction.value =
                NavigationAction.BookSimCard(uiState.value.headlineValue, null)
            is SimCardListEvent.ScrollPositionChanged -> uiState.update {
                // Keeps the first visible index and its pixel offset in the state, so the grid can
                // return to the same position.
                it.copy(scrollPosition = ScrollPosition(event.state.firstVisibleItemIndex, event.state.firstVisibleItemScrollOffset))
            }
            SimCardListEvent.Retry -> refresh()
            SimCardListEvent.Back -> navigationAction.value = NavigationAction.NavigateBack
        }
    }
}
