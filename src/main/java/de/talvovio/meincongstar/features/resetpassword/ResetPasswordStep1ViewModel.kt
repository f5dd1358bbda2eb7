/*
 * Runs the first reset-password screen, where the user enters a phone number and a contract number
 * before a confirmation code is requested. Both inputs are saved-state flows with validation
 * rules, registered on one validator, and uiState combines them with a loading flag and an error
 * message into what the screen renders. Events arrive through handleEvent, and the request action
 * runs requestConfirmationCode with progress, opening code entry on success. Failures go to
 * handleRequestConfirmationCodeError, which marks fields, reopens code entry or sets errorMessage
 * for a dialog.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.mars.resetpassword.BruteForceProtectionError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithResource as patternRule
import de.talvovio.validation.isTrueWithResource as validationRule
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.FeatureFlags
import javax.inject.Inject
import obfuscated.NotBlankRule
import obfuscated.ResetPasswordStep1UiState
import obfuscated.UrlLauncher
import obfuscated.toMsisdn

/**
 * Holds the form state for the whole screen, and its inputs live in savedStateHandle so they
 * outlast recreation of the view model.
 */
class ResetPasswordStep1ViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    resetPasswordModel: ResetPasswordModel,
    private val resources: Resources,
    private val navController: NavController,
    private val otpRepository: OtpRepository,
    private val urlLauncher: UrlLauncher
) : BaseViewModel() {

    /**
     * The number starts from resetPasswordModel unless a saved value exists under its key, so it
     * can arrive prefilled. A value such as 12 has only two digits and cannot satisfy \d{3,15}, so
     * it gets the invalid-number error.
     */
    val msisdn = savedStateHandle.getMutableStateFlow(
            key = "RESET_PASSWORD_EXTRA_MSISDN",
            initialValue = resetPasswordModel.msisdn
        ).validate(
        validationRule(
            predicate = NotBlankRule(),
            orShowError = R.string.reset_password_empty_msisdn
        ),
        patternRule(
            predicate = ValidationRules.matches("\\d{3,15}"),
            orShowError = R.string.reset_password_invalid_msisdn
        )
    )

    /**
     * The contract number always starts empty and needs at least nine digits, so an eight-digit
     * value such as 12345678 fails the pattern rule.
     */
    val contractNumber = savedStateHandle.getMutableStateFlow(
            key = "RESET_PASSWORD_EXTRA_CONTRACT_NUMBER",
            initialValue = ""
        ).validate(
        validationRule(
            predicate = NotBlankRule(),
            orShowError = R.string.reset_password_empty_customer_number
        ),
        patternRule(
            predicate = ValidationRules.matches("\\d{9,15}"),
            orShowError = R.string.reset_password_customer_number_invalid_format
        )
    )

    /**
     * Built with resources, which it is handed for the error texts it shows.
     */
    private val validator = FormValidator(resources)

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below both field
     * declarations or it would register fields that are not yet set.
     */
    init {
        // The fields must be registered so that validation and shown errors can target them.
        validator.addFields(msisdn, contractNumber)
    }

    /**
     * The request action switches this flag, and uiState reads it to pick the progress state.
     */
    val isLoading = MutableStateFlow(false)
    /**
     * A null or empty value means no dialog is shown.
     */
    val errorMessage = MutableStateFlow<String?>(null)
    /**
     * The lambda parameters are positional, so their order must match the flows passed to
     * combineStates. The state is rebuilt on any change to the six flows.
     */
    val uiState = combineStates(
        isLoading,
        errorMessage,
        msisdn.source,
        msisdn.error,
        contractNumber.source,
        contractNumber.error
    ) {
            isLoading,
            errorMessage,
            msisdn,
            msisdnError,
            customerNumber,
            contractNumberError
        ->
        ResetPasswordStep1UiState(
            state = when {
                // Loading wins over a pending message, so with isLoading true and errorMessage
                // set, the content state is still chosen.
                isLoading -> DialogState.ContentState()
                errorMessage.isNullOrEmpty() -> DialogState.DialogHidden
                else -> {
                    // The dialog button sends ResetErrorDialogMessage back through handleEvent,
                    // which clears errorMessage and hides the dialog.
                    DialogState.ErrorDialogState(
                        message = errorMessage,
                        positiveButton = DialogButton(
                            text = R.string.dialog_positive,
                            onClick = ResetPasswordAction.ResetErrorDialogMessage,
                        ),
                    )
                }
            },
            msisdn = msisdn,
            msisdnErrorText = msisdnError?.toString(),
            customerNumber = customerNumber,
            customerNumberErrorText = contractNumberError?.toString(),
            isResetViaEmailVisible = FeatureFlags.isEnabled()
        )
    }

    /**
     * Input actions update the validated fields directly, so uiState sees each keystroke through
     * the source and error flows.
     */
    fun handleEvent(action: ResetPasswordAction) {
        when (action) {
            is ResetPasswordAction.OnMsisdnInput -> msisdn.update(action.msisdn)
            is ResetPasswordAction.OnCustomerNumberInput -> contractNumber.update(action.customerNumber)
            ResetPasswordAction.ResetErrorDialogMessage -> errorMessage.value = null
            is ResetPasswordAction.ClickResetPasswordViaEmail ->
                urlLauncher.launch(action.context, resources.getString(R.string.forget_password_url), null)
            // The form is checked before a code is requested; a failure goes to the fields or a dialog.
            ResetPasswordAction.ClickResetPasswordViaConfirmationCode -> if (validator.validateAll()) {
                // Nothing is requested when any field fails validation. Any throwable from
                // requestConfirmationCode reaches onError instead of ending the coroutine in
                // viewModelScope.
                createActionWithProgress(isLoading) { requestConfirmationCode() }
                    .apply { onError = { handleRequestConfirmationCodeError(it) } }
                    .launchIn(viewModelScope)
            }
        }
    }

    /** The code the backend accepted: the new password is chosen next, in place of the code entry. */
    fun goToNextStep(confirmationCode: String) {
        // The phone number is passed as the raw entered string, not converted with toMsisdn as on
        // the code-entry route.
        val bundle = Bundle()
        bundle.putString(ResetPasswordStep3ViewModel.ARGUMENT_MSISDN, msisdn.source.value)
        bundle.putString(ResetPasswordStep3ViewModel.ARGUMENT_CONFIRMATION_CODE, confirmationCode)
        // The path is relative, one level above this screen.
        navController.navigateToPath("../reset_password_step_3", bundle)
    }

    /**
     * The code-entry screen reads every value from this bundle, including the request config, so
     * the keys must match the ones it expects. The shared view model key names this screen.
     */
    private fun navigateToConfirmationCode(config: OtpConfig.PublicService) {
        val msisdn = msisdn.source.value
        val bundle = Bundle()
        bundle.putParcelable("confirmation code msisdn", toMsisdn(msisdn))
        bundle.putString("confirmation code title", resources.getString(R.string.reset_password_toolbar_title))
        bundle.putString("confirmation code subtitle", resources.getString(R.string.reset_password_step_2))
        bundle.putParcelable(
            "view event validate confirmation code",
            Tracking.ViewEvent(listOf("Login", "Passwort zurücksetzen Schritt 2"))
        )
        bundle.putParcelable("argument validate confirmation code request config", config)
        bundle.putString("confirmation code shared view model key", "reset_password_step_1")
        navController.navigateToPath("validate_confirmation_code", bundle)
    }

    /**
     * Reads both fields at call time, after validateAll has accepted them.
     */
    suspend fun requestConfirmationCode() {
        val msisdn = msisdn.source.value
        val contractNumber = contractNumber.source.value

        // The contract number is sent as the customer number of the request config.
        val config = OtpConfig.PublicService(
            customerNumber = contractNumber,
            msisdn = msisdn
        )
        // Navigation follows only if this call returns without throwing.
        otpRepository.requestConfirmationCode(config)
        navigateToConfirmationCode(config)
    }

    /**
     * Sorts failures by type and code into field errors, a direct jump to code entry, or a dialog
     * message.
     */
    fun handleRequestConfirmationCodeError(it: kotlin.Throwable) {
        val title = it.message
        when {
            // Needs a non-null message, because that message becomes the field error text. Code
            // 524 marks only the phone number, and every other code marks both fields. Without a
            // message the error falls through to the later checks.
            it is InputValidationError && title != null -> {
                when ((it as InputValidationError).errorCode) {
                    "524" -> {
                        validator.showError(title, msisdn)
                    }
                    "528" -> {
                        validator.showError(title, msisdn)
                        validator.showError(title, contractNumber)
                    }
                    else -> {
                        validator.showError(title, msisdn)
                        validator.showError(title, contractNumber)
                    }
                }
            }
            // Only codes 531 and 537 are handled here, so any other code of this error leaves the
            // screen unchanged.
            it is BruteForceProtectionError -> {
                when ((it as BruteForceProtectionError).errorCode) {
                    "531" -> {
                        // Code entry is opened with the current field values and no new code
                        // request.
                        val msisdn = msisdn.source.value
                        val password = contractNumber.source.value

                        navigateToConfirmationCode(
                            OtpConfig.PublicService(
                                msisdn = msisdn,
                                customerNumber = password
                            )
                        )
                    }
                    "537" -> {
                        // The server message is preferred, and the generic text is used only when
                        // it is null.
                        errorMessage.value =
                            title ?: resources.getString(R.string.error_dialog_message)
                    }
                }
            }
            // This ends in the same generic dialog as the fallback below.
            it is MarsError -> {
                errorMessage.value = resources.getString(R.string.error_dialog_message)
            }
            else -> {
                // Fallback for unexpected errors: show a generic error message.
                errorMessage.value = resources.getString(R.string.error_dialog_message)
            }
        }
    }
}
