package de.talvovio.meincongstar.features.resetpassword

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.mars.resetpassword.BruteForceProtectionError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.core.util.combineStates6
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.penny.R
import de.talvovio.validation.FormValidator
import de.talvovio.validation.patternRule
import de.talvovio.validation.validationRule
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.FeatureFlags
import obfuscated.Inject
import obfuscated.NotBlankRule
import obfuscated.RegexRule
import obfuscated.ResetPasswordStep1UiState
import obfuscated.UrlLauncher
import obfuscated.formField
import obfuscated.toMsisdn

class ResetPasswordStep1ViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    resetPasswordModel: ResetPasswordModel,
    private val resources: Resources,
    private val navController: NavController,
    private val otpRepository: OtpRepository,
    private val urlLauncher: UrlLauncher
) : BaseViewModel() {

    /**
     * The value lives in SavedStateHandle, so it survives recreation, and it is seeded from the
     * model. The blank rule is checked separately, and the pattern then requires 3 to 15 digits.
     */
    val msisdn = formField(
        savedStateHandle.getMutableStateFlow(
            key = "RESET_PASSWORD_EXTRA_MSISDN",
            initialState = resetPasswordModel.msisdn
        ),
        validationRule(
            predicate = NotBlankRule(),
            errorMessage = R.string.reset_password_empty_msisdn
        ),
        patternRule(
            predicate = RegexRule("\\d{3,15}"),
            errorMessage = R.string.reset_password_invalid_msisdn
        )
    )

    /**
     * This always starts empty rather than taken from the model. It requires 9 to 15 digits, so
     * "12345678" fails and "123456789" passes.
     */
    val contractNumber = formField(
        savedStateHandle.getMutableStateFlow(
            key = "RESET_PASSWORD_EXTRA_CONTRACT_NUMBER",
            initialState = ""
        ),
        validationRule(
            predicate = NotBlankRule(),
            errorMessage = R.string.reset_password_empty_customer_number
        ),
        patternRule(
            predicate = RegexRule("\\d{9,15}"),
            errorMessage = R.string.reset_password_customer_number_invalid_format
        )
    )

    private val validator = FormValidator(resources, this)

    init {
        // The fields must be registered so that setError and setErrors can target them.
        validator.register(msisdn, contractNumber)
    }

    val isLoading = MutableStateFlow(false)
    val errorMessage = MutableStateFlow<String?>(null)
    val uiState = combineStates6(
        isLoading,
        errorMessage,
        msisdn.state,
        msisdn.errorText,
        contractNumber.state,
        contractNumber.errorText
    ) {
            isLoading,
            errorMessage,
            msisdn,
            msisdnError,
            customerNumber,
            contractNumberError
        ->
        ResetPasswordStep1UiState(
            dialogState = when {
                // Loading takes priority over a pending error. The error dialog appears only once
                // loading ends and the message is neither null nor empty.
                isLoading -> DialogState.ContentState()
                errorMessage.isNullOrEmpty() -> DialogState.DialogHidden
                else -> {
                    DialogState.ErrorDialogState(
                        message = errorMessage,
                        positiveButton = DialogButton(
                            textResId = R.string.dialog_positive,
                            action = ResetPasswordAction.ResetErrorDialogMessage,
                        ),
                    )
                }
            },
            msisdn = msisdn,
            error = msisdnError?.toString(),
            contractNumber = customerNumber,
            contractNumberError = contractNumberError?.toString(),
            emailAddress = FeatureFlags.current()
        )
    }

    private fun navigateToConfirmationCode(config: OtpConfig.Request) {
        // The current field value is read at navigation time, so edits made after the request are
        // included.
        val msisdn = msisdn.state.value
        val bundle = Bundle()
        bundle.putParcelable("confirmation code msisdn", toMsisdn(msisdn))
        bundle.putString("confirmation code title", resources.getString(R.string.reset_password_toolbar_title))
        bundle.putString("confirmation code subtitle", resources.getString(R.string.reset_password_step_2))
        bundle.putParcelable(
            "view event validate confirmation code",
            Tracking.ViewEventData(listOf("Login", "Passwort zurücksetzen Schritt 2"))
        )
        bundle.putParcelable("argument validate confirmation code request config", config)
        bundle.putString("confirmation code shared view model key", "reset_password_step_1")
        navController.navigate("validate_confirmation_code", bundle)
    }

    suspend fun requestConfirmationCode() {
        val msisdn = msisdn.state.value
        val contractNumber = contractNumber.state.value

        // The contract number is sent in the password slot of the request config.
        val config = OtpConfig.Request(
            password = contractNumber,
            msisdn = msisdn
        )
        otpRepository.requestConfirmationCode(config)
        // Navigation happens only after the request returns normally. If it throws, the exception
        // reaches the caller and no navigation happens.
        navigateToConfirmationCode(config)
    }

    fun handleRequestConfirmationCodeError(it: kotlin.Throwable) {
        val title = it.message
        when {
            // An InputValidationError without a message is not handled here and falls through to
            // the later branches.
            it is InputValidationError && title != null -> {
                when ((it as InputValidationError).errorCode) {
                    "524" -> {
                        // This marks only the msisdn field with the server message and leaves the
                        // contract number untouched.
                        validator.setError(title, msisdn)
                    }
                    "528" -> {
                        // This shows the same server message on both fields.
                        validator.setErrors(
                            title,
                            listOf(msisdn, contractNumber),
                            validator.errorState
                        )
                    }
                    else -> {
                        validator.setErrors(
                            title,
                            listOf(msisdn, contractNumber),
                            validator.errorState
                        )
                    }
                }
            }
            // Codes other than "531" and "537" leave the state unchanged, so no dialog and no
            // navigation.
            it is BruteForceProtectionError -> {
                when ((it as BruteForceProtectionError).errorCode) {
                    "531" -> {
                        // This navigates straight to code entry without requesting a new code,
                        // building the config from the current field values.
                        val msisdn = msisdn.state.value
                        val password = contractNumber.state.value

                        navigateToConfirmationCode(
                            OtpConfig.Request(
                                msisdn = msisdn,
                                password = password
                            )
                        )
                    }
                    "537" -> {
                        // This falls back to the generic text when the error carries no message.
                        errorMessage.value =
                            title ?: resources.getString(R.string.error_dialog_message)
                    }
                }
            }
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
