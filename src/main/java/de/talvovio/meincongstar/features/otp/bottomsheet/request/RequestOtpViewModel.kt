/*
 * Drives the sheet that asks for a one-time confirmation code by merging the selected contract,
 * customer e-mail, countdown, loading flag and error dialog into one RequestOtpUiState flow. User
 * actions enter through handleEvent. A request runs in viewModelScope through OtpRepository.
 * Success or a brute-force error writes Idle into the shared otpStateHandler state, and any other
 * failure posts an error dialog, whose button sends OnErrorOkClick back to handleEvent to clear
 * it.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.request

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.network.mars.resetpassword.BruteForceProtectionError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpConfigHandler
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpSheetState
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpStateHandler
import de.talvovio.meincongstar.features.otp.identifierOf
import de.talvovio.penny.R
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import javax.inject.Inject as Inject2
import obfuscated.RequestOtpUiState

class RequestOtpViewModel @Inject2 constructor(
    private val otpRepository: OtpRepository,
    private val customerRepository: CustomerRepository,
    private val tracking: Tracking,
    private val savedStateHandle: SavedStateHandle,
    private val otpConfigHandler: OtpConfigHandler,
    private val otpStateHandler: OtpStateHandler,
    resources: Resources,
    selectedContractRepository: SelectedContractRepository,
) : BaseViewModel() {

    /**
     * The subtitle, code target and number states all derive from this flow, so switching contract
     * updates the sheet text.
     */
    private val selectedContractFlow =
        selectedContractRepository.getSelectedContractFlow()

    private val contractsFlow = customerRepository.customerState

    /**
     * Null when no customer is loaded or it has no e-mail; only the fixed-line branch below reads
     * it.
     */
    private val emailState = contractsFlow.mapState { it?.email }
    /**
     * Set by showErrorDialog and reset to null by OnErrorOkClick.
     */
    private val dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    /**
     * True only while a requestConfirmationCode coroutine is running; its finally block resets it.
     */
    private val loadingState = MutableStateFlow(false)

    private val msisdnState = selectedContractFlow.mapState { it?.msisdn }

    // Fixed line products receive the code by e-mail, all others by SMS
    private val codeTargetTextState = combineStates(
        selectedContractFlow, emailState, msisdnState,
    ) { contract, email, msisdn ->
        when {
            // A null contract fails this check and takes the SMS branch, and with no number the
            // target text is null. The pattern puts a non-breaking space between the first and
            // second formatted argument so they do not wrap apart.
            contract?.product?.productType == ProductType.FIXED -> email
            else -> msisdn?.format("%1\$s\u00A0%2\$s")
        }
    }

    /**
     * Both branches fill the same subtitle template and differ only in the inserted e-mail or SMS
     * wording; a null contract gets the SMS wording.
     */
    private val explanationTextState = selectedContractFlow.mapState { contract ->
        val isFixed = contract?.product?.productType == ProductType.FIXED
        if (isFixed) {
            resources.getString(
                R.string.fair_request_confirmation_code_subtitle,
                resources.getString(R.string.fair_request_confirmation_code_subtitle_email)
            )
        } else {
            resources.getString(
                R.string.fair_request_confirmation_code_subtitle,
                resources.getString(R.string.fair_request_confirmation_code_subtitle_sms)
            )
        }
    }

    /**
     * The countdown's start value is read once, at construction, from the stored end time for the
     * current config's identifier. With SharingStarted.Lazily the handler's countdown is collected
     * from the first subscriber on, for as long as viewModelScope lives.
     */
    val uiState = combineStates(
        otpStateHandler.countdown
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            otpRepository.remainingSeconds(
                otpRepository.countdownEnds[otpStateHandler.config.value?.identifierOf]
            ),
        ),
            loadingState,
            dialogState,
            explanationTextState,
            codeTargetTextState,
        ) { countDown, isLoading, dialogState, explanationText, codeTargetText ->
            RequestOtpUiState(
                // An error dialog takes precedence over the loading indicator
                state = dialogState
                    ?: if (isLoading) DialogState.ContentState() else DialogState.DialogHidden,
                subtitle = explanationText,
                codeTarget = codeTargetText,
                countdownSeconds = countDown
            )
        }

    fun handleEvent(action: RequestOtpAction) {
        when (action) {
            // Takes the config from otpConfigHandler, whereas a direct call to
            // requestConfirmationCode can pass any config.
            RequestOtpAction.RequestOtp -> requestConfirmationCode(otpConfigHandler.requireOtpConfig())
            // A code that arrived earlier can be entered without asking for a new one.
            RequestOtpAction.NavigateToDirectlyValidation -> otpStateHandler.state.value = OtpSheetState.Idle
            // With the dialog cleared, uiState falls back to the loading or hidden state.
            RequestOtpAction.OnErrorOkClick -> dialogState.value = null
        }
    }

    /** The view event the opener passed under [key]; null when it passed none. */
    fun readViewEventFromStateHandle(key: String): Tracking.ViewEvent? = savedStateHandle.get<Tracking.ViewEvent>(key)

    fun trackView(viewEvent: Tracking.ViewEvent) {
        tracking.trackView(viewEvent)
    }

    fun requestConfirmationCode(config: OtpConfig) {
        viewModelScope.launch {
            loadingState.value = true
            try {
                otpRepository.requestConfirmationCode(config)
                // The sheet moves to code entry only after the request returns without throwing.
                otpStateHandler.state.value = OtpSheetState.Idle
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope still ends the coroutine; the
                // Throwable catch below would otherwise swallow it.
                throw e
            } catch (e: Throwable) {
                if (e is BruteForceProtectionError) {
                    // Brute force protection continues to the code entry like a successful request
                    otpStateHandler.state.value = OtpSheetState.Idle
                } else {
                    showErrorDialog()
                }
            } finally {
                // Runs after success, failure and cancellation alike, so the loading flag is reset
                // however the request ends.
                loadingState.value = false
            }
        }
    }

    private fun showErrorDialog() {
        // The positive button carries OnErrorOkClick, which handleEvent maps to clearing this
        // state.
        dialogState.value = DialogState.ErrorDialogState(
            text = R.string.error_dialog_message,
            positiveButton = DialogButton(R.string.dialog_positive, RequestOtpAction.OnErrorOkClick)
        )
    }
}
