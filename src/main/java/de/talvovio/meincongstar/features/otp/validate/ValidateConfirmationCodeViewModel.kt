/*
 * Drives the screen where a user enters a one-time confirmation code. It reads the request config,
 * title and subtitle from navigation arguments and keeps the typed code in a validated field. It
 * merges loading, dialog, input, error, countdown and product-type flows into one
 * ConfirmationCodeState. UI actions enter through handleAction: Proceed sends the code to
 * OtpRepository for checking, and RetryRequest asks for a new code, both via perform, which holds
 * isLoading while they run. Outcomes leave as events in actionFlow, which the UI resets with
 * consumeActionEvent. Failures become either an inline field error or a dialog in dialogState.
 */
package de.talvovio.meincongstar.features.otp.validate

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.DialogState.ContentState
import de.talvovio.meincongstar.core.ui.components.DialogState.DialogHidden
import de.talvovio.meincongstar.core.ui.components.DialogState.ErrorDialogState
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.meincongstar.features.otp.contactOf
import de.talvovio.meincongstar.features.otp.identifierOf
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.ValidatedStateFlow as FormField
import de.talvovio.validation.isTrueWithResource
import de.talvovio.validation.validate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import obfuscated.BaseViewModel
import obfuscated.ConfirmationCodeState
import obfuscated.DialogButton
import obfuscated.NotBlankRule
import obfuscated.SmsHandler

internal class ValidateConfirmationCodeViewModel @Inject constructor(
    resources: Resources,
    savedStateHandle: SavedStateHandle,
    private val otpRepository: OtpRepository,
    private val viewAndEventTracking: Tracking,
    private val smsHandler: SmsHandler,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * One-off signals for the UI; None means nothing is pending.
     */
    sealed class Event {
        data object None : Event()
        data object NavigateUp : Event()
        data class Success(val result: String) : Event()
        data object ShowClipboardToast : Event()
    }

    /**
     * Because this is a StateFlow, an event stays set until consumeActionEvent writes None.
     * Setting the same value twice without a reset in between emits nothing the second time.
     */
    val actionFlow = MutableStateFlow<Event>(Event.None)

    /**
     * Handed to createActionWithProgress in perform. While it is true, the combined state shows
     * ContentState instead of any dialog.
     */
    private val isLoading = MutableStateFlow(false)
    /**
     * Null means no dialog and is mapped to DialogHidden.
     */
    private val dialogState = MutableStateFlow<DialogState?>(null)

    /**
     * The config and the title are required arguments, and `!!` throws if either is absent. The
     * subtitle may be null.
     */
    private val requestConfig = savedStateHandle
        .get<OtpConfig>(ARGUMENT_CONFIRMATION_CODE_REQUEST_CONFIG)!!

    private val title = savedStateHandle.get<String>(ARGUMENT_CONFIRMATION_CODE_TITLE)!!
    private val subtitle = savedStateHandle.get<String>(ARGUMENT_CONFIRMATION_CODE_SUBTITLE)
    /**
     * This is true only when the selected contract's product type is FIXED. A null contract or
     * product gives false.
     */
    private val isFixedCustomer = selectedContractRepository.getSelectedContractFlow()
        .mapState { it?.product?.productType == ProductType.FIXED }

    /**
     * This is optional; when it is absent, trackViewEvent does nothing.
     */
    private val viewEvent: Tracking.ViewEvent? =
        savedStateHandle.get("view event validate confirmation code")

    private val errorDialogMessage = resources.getString(R.string.error_dialog_message)

    /**
     * Starts from the saved-state key "confirmationCode", defaulting to empty. The rule flags
     * blank input with validate_otp_invalid.
     */
    private val confirmationCodeInput: FormField<String> =
        savedStateHandle.getMutableStateFlow("confirmationCode", "").validate(
        isTrueWithResource(NotBlankRule(), R.string.validate_otp_invalid)
    )

    /**
     * The field is registered here so that showError can later attach a server message to it.
     */
    private val validator = FormValidator(resources).also { validator ->
        validator.addFields(confirmationCodeInput)
    }

    /**
     * Recomputed whenever any of the six source flows changes.
     */
    val confirmationCodeState = combineStates(
        isLoading,
        dialogState,
        confirmationCodeInput.source,
        confirmationCodeInput.error,
        run {
            val destination = requestConfig.identifierOf
            // This seeds the countdown with the seconds left for this identifier, so the first
            // state already has a value before the repository flow emits.
            val freshness =
                otpRepository.remainingSeconds(otpRepository.countdownEnds[destination])

            val destination1: String? = requestConfig.identifierOf
            // Without an identifier, there is no countdown, and secondsLeft stays null.
            val countdownFlow = if (destination1 == null) {
                MutableStateFlow(null)
            } else {
                otpRepository.getCountdownFlowFor(destination1)
            }
            // Eagerly starts collecting in viewModelScope at once, without waiting for a
            // subscriber.
            countdownFlow.stateIn(viewModelScope, SharingStarted.Eagerly, freshness)
        },
        isFixedCustomer
    ) { isLoading, dialogState, confirmationCode, confirmationCodeError, otpDurationToLive, isFixedCustomer ->
        ConfirmationCodeState(
            progressState = if (isLoading) ContentState() else dialogState ?: DialogHidden,
            title = title,
            subtitle = subtitle,
            countdownTarget = resources.getString(
                if (isFixedCustomer) {
                    R.string.validate_otp_description_mail
                } else {
                    R.string.validate_otp_description
                }, requestConfig.contactOf
            ),
            code = confirmationCode,
            secondsLeft = otpDurationToLive,
            error = confirmationCodeError?.toString()
        )
    }

    fun trackViewEvent() {
        if (viewEvent != null) {
            viewAndEventTracking.trackView(viewEvent)
        }
    }

    /**
     * Back and ContactSupport have the same effect: both navigate up.
     */
    fun handleAction(action: ConfirmationCodeAction) {
        when (action) {
            is ConfirmationCodeAction.CodeChanged -> confirmationCodeInput.update(action.confirmationCode)
            ConfirmationCodeAction.Proceed -> validateConfirmationCode()
            ConfirmationCodeAction.RetryRequest -> {
                // Hides the failure dialog before a new request starts.
                dialogState.value = null
                requestAnotherConfirmationCode()
            }
            ConfirmationCodeAction.Back -> actionFlow.value = Event.NavigateUp
            ConfirmationCodeAction.ContactSupport -> actionFlow.value = Event.NavigateUp
            ConfirmationCodeAction.Dismiss -> dialogState.value = null
        }
    }

    fun onResume() {
        // Fills in a code received by SMS
        smsHandler.register { confirmationCode ->
            confirmationCodeInput.update(confirmationCode)
            actionFlow.value = Event.ShowClipboardToast
        }
    }

    /** Runs [action] with the progress dialog up; a failure goes to [onError]. */
    private fun perform(action: suspend () -> Unit, onError: suspend (Throwable) -> Unit) {
        createActionWithProgress(isLoading, action).also { it.onError = onError }.launchIn(viewModelScope)
    }

    /**
     * On failure, the dialog offers Dismiss and RetryRequest, and RetryRequest comes back here
     * through handleAction.
     */
    private fun requestAnotherConfirmationCode() {
        perform(
            { otpRepository.requestConfirmationCode(requestConfig) },
            { throwable -> requestAnotherConfirmationCodeError(throwable) }
        )
    }

    /**
     * Sends the field's current value as it stands. Success is set only if the repository call
     * returns without throwing; a throw goes to validateConfirmationCodeError.
     */
    fun validateConfirmationCode() {
        perform(
            {
                val otpCode = confirmationCodeInput.source.value
                otpRepository.validateConfirmationCode(requestConfig, otpCode)

                actionFlow.value = Event.Success(otpCode)
            },
            { throwable -> validateConfirmationCodeError(throwable) }
        )
    }

    fun consumeActionEvent() {
        actionFlow.value = Event.None
    }

    /**
     * Shows a fixed generic message, whatever the failure was.
     */
    private suspend fun requestAnotherConfirmationCodeError(throwable: Throwable) {
        dialogState.value = ErrorDialogState(
            text = R.string.error_dialog_message,
            positiveButton = DialogButton(R.string.dialog_positive, ConfirmationCodeAction.Dismiss),
            negativeButton = DialogButton(R.string.dialog_retry, ConfirmationCodeAction.RetryRequest)
        )
    }

    private suspend fun validateConfirmationCodeError(throwable: Throwable) {
        // Every failure path starts by clearing the entered code.
        confirmationCodeInput.update("")

        val message = throwable.message

        if (throwable is InputValidationError) {
            val errorMessage = message ?: errorDialogMessage
            // Codes in validationErrorCodes become an inline error under the field, with no
            // dialog.
            if (throwable.errorCode in OtpRepository.validationErrorCodes) {
                validator.showError(errorMessage, confirmationCodeInput)
            } else if (throwable.errorCode == "534") {
                dialogState.value = ErrorDialogState(
                    message = errorMessage,
                    positiveButton = DialogButton(
                        R.string.dialog_positive,
                        ConfirmationCodeAction.ContactSupport
                    )
                )
            } else {
                // Any other validation code gets a dialog whose button just closes it.
                dialogState.value = ErrorDialogState(
                    message = errorMessage,
                    positiveButton = DialogButton(
                        R.string.dialog_positive,
                        ConfirmationCodeAction.Dismiss
                    )
                )
            }
        } else {
            // Only a MarsError's own message is shown. Any other exception, even one that has a
            // message, gets the generic error text.
            val errorMessage = if (message != null && throwable is MarsError) {
                message
            } else {
                errorDialogMessage
            }

            dialogState.value = ErrorDialogState(
                message = errorMessage,
                positiveButton = DialogButton(R.string.dialog_positive, ConfirmationCodeAction.Dismiss)
            )
        }
    }

    fun unregisterSmsHandler() {
        smsHandler.unregister()
    }

    /**
     * The argument keys a caller must put into the saved state; the request config and the title
     * are mandatory.
     */
    companion object {
        const val ARGUMENT_CONFIRMATION_CODE_REQUEST_CONFIG = "argument validate confirmation code request config"
        const val ARGUMENT_CONFIRMATION_CODE_TITLE = "confirmation code title"
        const val ARGUMENT_CONFIRMATION_CODE_SUBTITLE = "confirmation code subtitle"
    }
}
