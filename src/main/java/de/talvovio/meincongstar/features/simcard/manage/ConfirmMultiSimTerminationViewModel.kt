/*
 * Terminates one SIM card of a multi-SIM contract after the user confirms, taking the card and an
 * optional product name from the saved navigation arguments. A loading flow and an error flow are
 * merged into one UI state. While the call runs, that state holds a content dialog; afterwards it
 * holds the error dialog or none. On success the view model records a transaction tracking event
 * and raises isSuccess. A failure becomes a retry/cancel error dialog. One correlation id is
 * created per view model and reused by every attempt.
 */
package de.talvovio.meincongstar.features.simcard.manage

import androidx.lifecycle.SavedStateHandle
import de.talvovio.meincongstar.core.domain.SimType
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.features.simcard.shared.SimCardRepository
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.SimCard
import obfuscated.UiState
import de.talvovio.penny.R

class ConfirmMultiSimTerminationViewModel @Inject constructor(
    private val simCardRepository: SimCardRepository,
    savedStateHandle: SavedStateHandle,
    private val tracking: Tracking
) : BaseViewModel() {

    /**
     * The !! throws if the screen is opened without this argument, so the navigating code must
     * always supply it under exactly this key.
     */
    private val simCard: SimCard =
        savedStateHandle["argument confirm multisim termination sim card"]!!

    /**
     * Optional; a missing name is tracked as "not set".
     */
    private val productName: String? =
        savedStateHandle["argument confirm multisim termination product name"]

    private val isLoading = MutableStateFlow(false)
    private val errorState = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    /**
     * Created once at construction, so a retry from the error dialog sends the same id again.
     */
    private val correlationId = HttpHeaderUtil.generateUuid()

    /**
     * Set to true only after both the termination call and the tracking call have returned without
     * throwing.
     */
    val isSuccess = MutableStateFlow(false)

    /**
     * Loading wins over errors: while isLoading is true any error is hidden behind the content
     * state, and loading=false with error=null gives DialogHidden.
     */
    val uiState = combineStates(
        isLoading,
        errorState
    ) { isLoading, errorState ->
        UiState(
            dialog = if (isLoading) {
                DialogState.ContentState()
            } else {
                errorState ?: DialogState.DialogHidden
            }
        )
    }

    fun terminateSimCard() = viewModelScope.launch {
        // A missing customer or contract is reported through the error dialog as well.
        isLoading.value = true
        try {
            val simCardId = simCard.id
            val customerId = simCardRepository.customerId()
            val contractId = simCardRepository.selectedContractFlow().value?.contractId
            // check throws IllegalStateException, which the catch below turns into the same error
            // dialog as a failed request.
            check(customerId.isNotEmpty() && !contractId.isNullOrEmpty()) {
                "customerId and contractId cannot be null or empty when termianting a sim card"
            }

            simCardRepository.terminateSimCard(
                correlationId = correlationId,
                customerId = customerId,
                contractId = contractId,
                simCardId = simCardId
            )

            // Runs only after termination returns; if tracking throws, the card is already
            // terminated but isSuccess stays false and the error dialog appears.
            tracking.trackEventWithDetails(
                "multisim_termination_success",
                "multisim_kuendigung_erfolgreich",
                listOf(
                    when (simCard.simType) {
                        // TRIPLE_SIM is reported under a fixed German label; every other type is
                        // reported by its enum name.
                        SimType.TRIPLE_SIM -> "klassische SIM"
                        else -> simCard.simType.name
                    },
                    productName ?: "not set"
                ),
                TrackingEventType.Transaction
            )
            isSuccess.value = true
        } catch (exception: Throwable) {
            handleTerminateSimCardError(exception)
        } finally {
            // Resetting loading in finally is what lets uiState reveal the error dialog after a
            // failure.
            isLoading.value = false
        }
    }

    private fun handleTerminateSimCardError(exception: Throwable) {
        // The message is null when ErrorParser returns null or gives no text.
        val errorText = ErrorParser.parse(exception)?.errorText
        errorState.value = DialogState.ErrorDialogState(
            message = errorText,
            positiveButton = DialogButton(
                text = R.string.dialog_retry,
                onClick = ConfirmationChoice.Confirm
            ),
            negativeButton = DialogButton(
                text = R.string.dialog_negative,
                onClick = ConfirmationChoice.Cancel
            )
        )
    }
}
