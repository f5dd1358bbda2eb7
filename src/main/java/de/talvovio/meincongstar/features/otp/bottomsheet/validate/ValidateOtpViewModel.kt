/*
 * Runs the sheet where the user enters a six-character confirmation code and can request a new
 * one. Typed codes, codes from smsHandler and cleared codes all go into otpStateHandler.codeState,
 * and an observer started in init calls submitCode on each value. submitCode does nothing until
 * the code has six characters. It then validates under _inProgress, and on failure shows either an
 * inline field error or an error dialog. uiState folds progress, dialog, code, resend countdown,
 * customer type, config and field error into one ValidateOtpUiState.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.validate

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.meincongstar.features.otp.contactOf
import de.talvovio.meincongstar.features.otp.identifierOf
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpConfigHandler
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpSheetState
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpStateHandler
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.SmsHandler
import obfuscated.ValidateOtpUiState

class ValidateOtpViewModel @Inject constructor(
    private val otpRepository: OtpRepository,
    private val savedStateHandle: SavedStateHandle,
    private val smsHandler: SmsHandler,
    private val tracking: Tracking,
    private val otpConfigHandler: OtpConfigHandler,
    private val otpStateHandler: OtpStateHandler,
    resources: Resources,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * Resolved once at construction. It is the fallback text for config failures and for errors
     * that ErrorParser yields no text for.
     */
    private val errorMessage =
        resources.getString(R.string.error_dialog_message)

    private val contractFlow = selectedContractRepository.getSelectedContractFlow()

    private val _inProgress = MutableStateFlow(false)
    private val _dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    private val _validationError = MutableStateFlow<String?>(null)

    /**
     * A null contract or product compares unequal, so it yields false and the non-mail
     * description.
     */
    private val isFixedCustomer = contractFlow.mapState { it?.product?.productType == ProductType.FIXED }
    private val configState = otpStateHandler.config
    // Initialize cooldown based on config using the repository helpers
    private val configKey = configState.value?.identifierOf
    /**
     * Seconds left on the stored countdown for this config. It is shown until
     * otpStateHandler.countdown emits.
     */
    private val initialCooldown = otpRepository.remainingSeconds(otpRepository.countdownEnds[configKey])
    /**
     * Lazily starts collecting on the first subscriber and keeps initialCooldown as the value
     * until then.
     */
    private val resendTimerState = otpStateHandler.countdown.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialCooldown
    )

    /**
     * Progress takes precedence over the dialog: the else branch is dialogState ?: DialogHidden.
     * For example, inProgress=true with an error dialog set still yields ContentState;
     * inProgress=false with no dialog yields DialogHidden.
     */
    val uiState = combineStates(
        _inProgress,
        _dialogState,
        otpStateHandler.codeState,
        resendTimerState,
        isFixedCustomer,
        configState,
        _validationError
    ) { inProgress, dialogState, codeModel, resendTimer, isFixed, config, validationError ->
        ValidateOtpUiState(
            progressLayoutState = if (inProgress) DialogState.ContentState() else dialogState
                ?: DialogState.DialogHidden,
            countdown = resendTimer,
            description = resources.getString(
                if (isFixed) {
                    // Chosen when isFixedCustomer is true; contactOf fills the format argument in
                    // either string.
                    R.string.validate_otp_description_mail
                } else {
                    R.string.validate_otp_description
                },
                config?.contactOf
            ),
            otpCode = codeModel.code,
            otpFieldErrorState = validationError
        )
    }

    init {
        // Fires for every code value, including the cleared "" set after an error. The length
        // check in submitCode stops those values from being submitted.
        otpStateHandler.codeState.observe(viewModelScope) {
            submitCode()
        }
    }

    fun handleEvent(action: ValidateOtpAction) {
        when (action) {
            is ValidateOtpAction.CodeChanged -> {
                // The typed code goes to otpStateHandler.codeState, whose observer submits it once
                // complete; a new code clears the error of the last one.
                _validationError.value = null
                otpStateHandler.codeState.value = OtpStateHandler.CodeModel(code = action.confirmationCode, delay = false)
            }

            // Re-runs submitCode on the current code, with the same six-character rule.
            ValidateOtpAction.OnDoneClick -> {
                submitCode()
            }

            ValidateOtpAction.DismissError -> {
                _dialogState.value = null
            }

            ValidateOtpAction.RequestAnotherCode -> {
                _dialogState.value = null
                requestAnotherConfirmationCode()
            }

            ValidateOtpAction.NavigateUp -> {

            }
        }
    }

    /** A code copied from the SMS is filled in when the code entry comes to the front. */
    fun onResume() {
        // Registers the callback again on each resume; onConfirmationCodeReceived then feeds the
        // code into the same submission path.
        smsHandler.register(::onConfirmationCodeReceived)
    }

    private fun requestAnotherConfirmationCode() {
        // When the config is missing, getConfigOrNull has already shown an error dialog, so no
        // request is made.
        val otpConfig = getConfigOrNull() ?: return
        createActionWithProgress(_inProgress) {
            sendNewConfirmationCode(otpConfig)
        }.apply {
            onError = {
                showRequestError()
            }
        }.launchIn(viewModelScope, true)
    }

    /**
     * Only IllegalStateException is caught. It is logged and turned into a dismissable error
     * dialog, and null is returned; other exceptions propagate to the caller.
     */
    private fun getConfigOrNull(): OtpConfig? {
        return try {
            otpConfigHandler.requireOtpConfig()
        } catch (error: IllegalStateException) {
            _dialogState.value = DialogState.ErrorDialogState(
                message = errorMessage,
                positiveButton = DialogButton(R.string.dialog_positive, ValidateOtpAction.DismissError)
            )
            AppLogger.d(error)
            null
        }
    }

    private fun submitCode() {
        val codeModel = otpStateHandler.codeState.value
        val code = codeModel.code
        // For example, "12345" returns with no change to dialog or progress; "123456" proceeds.
        if (code.length != 6) return
        // Clears any dialog left from an earlier attempt before the new one starts.
        _dialogState.value = null
        val otpConfig = getConfigOrNull()
        createActionWithProgress(_inProgress) {
            // If the config was missing, this throws IllegalStateException inside the action
            // instead of calling the repository.
            val config = checkNotNull(otpConfig)
            // Every CodeModel built in this class sets delay = false, so this pause runs only for
            // models set elsewhere.
            if (codeModel.delay) {
                // Short pause requested by the code model before submitting
                delay(500)
            }
            otpRepository.validateConfirmationCode(config, code)
            // Reached only when validateConfirmationCode returns without throwing.
            otpStateHandler.state.value = OtpSheetState.Submitting(code)
        }.apply {
            // The code is cleared so the user types it again. Known validation error codes show
            // their message under the field; any other error opens a dialog with the parsed error
            // text, or errorMessage if there is none.
            onError = { error ->
                otpStateHandler.codeState.value = OtpStateHandler.CodeModel(code = "", delay = false)
                if (error is InputValidationError && error.errorCode in OtpRepository.validationErrorCodes) {
                    _validationError.value = error.message
                } else {
                    val errorResponse = ErrorParser.parse(error)
                    val message = errorResponse?.errorText ?: errorMessage
                    _dialogState.value = DialogState.ErrorDialogState(
                        message = message,
                        positiveButton = DialogButton(
                            R.string.dialog_positive,
                            ValidateOtpAction.DismissError
                        )
                    )
                }
            }
        }.launchIn(viewModelScope, true)
    }

    /**
     * Replacing the code triggers the codeState observer, which submits it if it has six
     * characters. The sheet state goes back to Idle.
     */
    private fun onConfirmationCodeReceived(code: String) {
        otpStateHandler.codeState.value = OtpStateHandler.CodeModel(code = code, delay = false)
        otpStateHandler.state.value = OtpSheetState.Idle
    }

    private suspend fun sendNewConfirmationCode(otpConfig: OtpConfig) {
        otpRepository.requestConfirmationCode(otpConfig)
    }

    /**
     * Retry dispatches RequestAnotherCode, which closes this dialog and requests a code again.
     * Dismiss only closes it.
     */
    private suspend fun showRequestError() {
        _dialogState.value = DialogState.ErrorDialogState(
            text = R.string.error_dialog_message,
            positiveButton = DialogButton(R.string.dialog_positive, ValidateOtpAction.DismissError),
            negativeButton = DialogButton(
                R.string.dialog_retry,
                ValidateOtpAction.RequestAnotherCode
            )
        )
    }
}
