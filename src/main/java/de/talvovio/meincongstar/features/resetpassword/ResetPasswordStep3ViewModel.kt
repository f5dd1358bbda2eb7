/*
 * Drives the last step of a password reset: it validates a new password, sends it with the msisdn
 * and confirmation code read from saved navigation arguments, and reports each outcome through the
 * uiEvent, loading and loadingFinished flows. A successful setPassword stores the returned user
 * name and token in the view model. askToStoreCredential and login read that state, so they only
 * get the intended values after setPassword has succeeded. login uses the token once, then picks a
 * destination from the account's contract summaries. Failures end either as an inline field error
 * or as a failure dialog that can ask to restart from step 1.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.ui.validation.ValidationPatterns
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.login.LoginRepository
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.meincongstar.features.otp.OtpConfig
import de.talvovio.meincongstar.features.otp.OtpRepository
import de.talvovio.meincongstar.features.otp.identifierOf
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithMessage
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import javax.inject.Inject as InjectConstructor

class ResetPasswordStep3ViewModel @InjectConstructor constructor(
    savedStateHandle: SavedStateHandle,
    private val resetPasswordModel: ResetPasswordModel,
    private val otpRepository: OtpRepository,
    private val loginRepository: LoginRepository,
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val resources: Resources,
    private val credentialStore: CredentialStore,
) : BaseViewModel() {

    /**
     * Token returned by setPassword. login consumes it once and clears it, so it is null both
     * before a successful reset and after the first login.
     */
    private var token: String? = null

    /**
     * Falls back to an empty string when the navigation argument is absent; confirmationCode below
     * does the same.
     */
    val msisdn: String = savedStateHandle.get<String>(
        ARGUMENT_MSISDN
    ) ?: ""
    /**
     * Filled from the credentials returned by setPassword and read by askToStoreCredential. It
     * stays empty until that call succeeds, or when the response carries no user name.
     */
    var userName: String = ""
        private set
    private val confirmationCode: String = savedStateHandle.get<String>(
        ARGUMENT_CONFIRMATION_CODE
    ) ?: ""

    /**
     * Backed by the SavedStateHandle under "newPassword", so typed text is restored with the saved
     * state. The attached rule accepts 12 to 32 characters of any kind; for example, an
     * 11-character entry fails validateAll.
     */
    val newPasswordField = savedStateHandle.getMutableStateFlow(
            "newPassword",
            ""
        ).validate(
        isTrueWithMessage(ValidationRules.matches(".{12,32}"), "")
    )

    /**
     * Uses a different check from the field rule, so the button state and validateAll can disagree
     * for the same input.
     */
    val submitButtonEnabled = newPasswordField.source.mapState {
        ValidationPatterns.isValidPassword(it, false)
    }
    val formValidator = FormValidator(resources).apply {
        addFields(newPasswordField)
    }

    val uiEvent = MutableStateFlow<UiEvent>(UiEvent.None)
    val loading = MutableStateFlow(false)
    val loadingFinished = MutableStateFlow(false)

    fun setNewPassword() {
        // When a rule fails, nothing is sent and no event is emitted.
        if (formValidator.validateAll()) {

            // Forget the stored OTP entry for this number
            otpRepository.countdownEnds -= OtpConfig.PublicService(customerNumber = "", msisdn = msisdn).identifierOf

            createActionWithProgress(loading) {
                val newPassword = newPasswordField.source.value

                val credentials = resetPasswordModel.setPassword(
                    msisdn,
                    confirmationCode,
                    newPassword
                )
                userName = credentials.userName ?: ""
                token = credentials.token

                // Set on success and in the dialog branches below, but the field-error branch
                // leaves it unchanged so the form stays in use.
                loadingFinished.value = true
                uiEvent.value = UiEvent.HandleSuccess(newPassword = newPassword)
            }.apply {
                // A MarsError with no message falls back to the generic dialog text. Any other
                // exception always shows the step-3 generic text and ignores its own message.
                onError = { error ->
                    var errorMessage: String? = error.message
                    if (error is MarsError) {
                        if (errorMessage == null) {
                            errorMessage = resources.getString(R.string.error_dialog_message)
                        }
                        // Codes 122, 125, 126 and 127 clear the password and show the message on
                        // the field. Codes 124 and 129 open a dialog with restartFromStep1 true,
                        // and any other code opens one with it false.
                        when (error.errorCode) {
                            "122", "125", "126", "127" -> {
                                newPasswordField.update("")

                                formValidator.showError(
                                    errorMessage, newPasswordField
                                )
                            }

                            "124", "129" -> {
                                loadingFinished.value = true
                                uiEvent.value = UiEvent.ShowFailureDialog(
                                    errorMessage,
                                    true
                                )
                            }

                            else -> {
                                loadingFinished.value = true
                                uiEvent.value = UiEvent.ShowFailureDialog(
                                    errorMessage,
                                    false
                                )
                            }
                        }
                    } else {
                        loadingFinished.value = true
                        uiEvent.value = UiEvent.ShowFailureDialog(
                            resources.getString(R.string.reset_password_step_3_generic_error),
                            false
                        )
                    }
                }
            }.launchIn(viewModelScope, false)
        }
    }

    suspend fun askToStoreCredential(newPassword: String, loginType: LoginType) {
        credentialStore.askToStoreCredential(
            userName,
            newPassword,
            loginType, BiometricsHelper.SavePasswordCallSite.LOGIN
        )
    }

    /**
     * Uses the reset token for the first login after setPassword and then clears it, so a repeated
     * call falls back to a plain password login.
     */
    suspend fun login(msisdn: String, password: String) {
        try {
            val token = this.token
            if (token == null) {
                loginRepository.login(msisdn, password)
            } else {
                loginRepository.loginWithToken(msisdn, password, token)

                this.token = null
            }
        } catch (exception: Exception) {
            // Any login failure sends the user to the login screen and returns before contracts
            // are loaded.
            uiEvent.value = UiEvent.NavigateToLogin
            return
        }

        try {
            val contracts = contractSummariesRepository.getContractSummaries(0)
            // Only a single pre-paid contract is selected automatically. For example, one
            // post-paid contract or two pre-paid contracts both lead to contract selection.
            if (
                contracts.size == 1 &&
                ProductType.fromApiValue(contracts.first().product.type) == ProductType.PRE_PAID
            ) {
                selectedContractRepository.setActiveContract(
                    contracts.first().id
                )
                uiEvent.value = UiEvent.NavigateToConsumption
            } else {
                uiEvent.value = UiEvent.NavigateToContractSelection
            }
        } catch (exception: Exception) {
            // Because the login already succeeded, a contract loading failure is only logged and
            // still navigates to contract selection.
            AppLogger.e(exception, "Error while fetching contracts after resetting password")
            uiEvent.value = UiEvent.NavigateToContractSelection
        }
    }

    companion object {
        const val ARGUMENT_MSISDN = "RESET_PASSWORD_ARGUMENT_MSISDN"
        const val ARGUMENT_CONFIRMATION_CODE = "RESET_PASSWORD_ARGUMENT_CONFIRMATION_CODE"
    }

    /**
     * Events are held in a state flow, so each new value replaces the previous one, and None is
     * the initial value.
     */
    sealed class UiEvent {
        data object None : UiEvent()
        data object HideKeyboard : UiEvent()
        data class HandleSuccess(val newPassword: String) : UiEvent()
        data class ShowFailureDialog(
            val message: String,
            val restartFromStep1: Boolean,
        ) : UiEvent()

        data object NavigateToLogin : UiEvent()
        data object NavigateToConsumption : UiEvent()
        data object NavigateToContractSelection : UiEvent()
    }
}
