/*
 * Drives the login screen: it keeps the entered username, password, TAN and bottom-sheet state in
 * separate state flows and merges them with combineStates into the single uiState the screen
 * renders. User input arrives through onEvent. For a login, onEvent checks the credentials locally
 * and checks connectivity, then launches the login call through createProgressTracker with the
 * shared progressCounter, whose positive value drives showProgress. Failures from those calls go
 * through handleLoginError, which either shows a notification or routes the MFA cases back into
 * onEvent to open the MSISDN selection or TAN sheet. A successful login runs completeLogin and
 * then askToStoreCredential, which clears the password and loads contract summaries to pick the
 * next navigationEvent.
 */
package de.talvovio.meincongstar.features.login

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.models.optin.OptInRepository
import de.talvovio.meincongstar.core.network.mars.oauth.MFARequiredError
import de.talvovio.meincongstar.core.network.mars.oauth.MFATargetRequiredError
import de.talvovio.meincongstar.core.network.mars.oauth.MsisdnOption
import de.talvovio.meincongstar.core.network.mars.oauth.OauthError
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarState
import de.talvovio.meincongstar.core.ui.validation.ValidationPatterns
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createProgressTracker
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordModel
import de.talvovio.penny.R
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BottomSheetLoginUIState
import java.time.Clock
import obfuscated.CountdownDelegateImpl
import obfuscated.DialogButton
import javax.inject.Inject
import obfuscated.LoginUiState
import obfuscated.MobileConnectionRepository
import obfuscated.ValidateOtpUiState
import obfuscated.BaseViewModel

/**
 * Built by injection; authRepository and selectedContractRepository are public, while the other
 * repositories, the credential store and the navigation and notification controllers are used only
 * inside this class.
 */
class LoginViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    val authRepository: AuthRepository,
    private val resetPasswordModel: ResetPasswordModel,
    private val mobileConnection: MobileConnectionRepository,
    private val contractSummariesRepository: ContractSummariesRepository,
    val selectedContractRepository: SelectedContractRepository,
    private val resources: Resources,
    optInRepository: OptInRepository,
    private val credentialStore: CredentialStore,
    private val navController: NavController,
    private val notificationHandler: NotificationBarController,
    biometricsHelper: BiometricsHelper,
    savedStateHandle: SavedStateHandle,
    clock: Clock
) : BaseViewModel() {

    /**
     * Holds countdownEnd, the running countdownJob and remainingSeconds. showMsisdnSelectionOrTan
     * sets the end time and restarts the job, and remainingSeconds flows into
     * bottomSheetLoginUiState.
     */
    private val countdown = CountdownDelegateImpl(clock)
    private val isLoading = MutableStateFlow(false)
    /**
     * Shared by every createProgressTracker call in this class, so one counter stands for all
     * running login and contract jobs.
     */
    private val progressCounter = MutableStateFlow<Int>(value = 0)
    /**
     * Any positive count means a job is running, for example 2 while a login and a contract load
     * overlap.
     */
    private val showProgress = progressCounter.mapState { it > 0 }
    private val progressDialogText = MutableStateFlow(resources.getString(R.string.login_progress_dialog_pending))
    /**
     * Kept in the SavedStateHandle under USERNAME_KEY and seeded from the stored user name, so a
     * returning user finds the field already filled.
     */
    private val username = savedStateHandle.getMutableStateFlow(
        key = USERNAME_KEY,
        initialValue = authRepository.dataStore.getUserName()
    )

    /**
     * Held only in memory, never in the SavedStateHandle, and askToStoreCredential blanks it once
     * a login succeeds.
     */
    private val password = MutableStateFlow<String?>(value = null)

    /**
     * The button is enabled only when no progress is shown and both fields are non-empty. For
     * example, username "user1" with a null password gives false.
     */
    private val enableLoginButton = combineStates(
        flow = showProgress,
        flow2 = username,
        flow3 = password
    ) { showProgress, username, password ->
        !showProgress && username.isNullOrEmpty().not() && password.isNullOrEmpty().not()
    }


    /**
     * Username and password saved when the server asks for MFA, because the TAN and MSISDN
     * follow-up calls need them after the input fields may have changed.
     */
    private val pendingCredentials: MutableStateFlow<Pair<String?, String?>?> =
        MutableStateFlow(null)

    /**
     * Set after the second wrong_credentials failure and read by uiState to show the
     * reset-password dialog.
     */
    private val showResetPasswordHint = MutableStateFlow(false)
    /**
     * Captured once at construction, so usernameSame is true only while the field still holds the
     * name the screen opened with.
     */
    private val initialUsername: String? = username.value
    /**
     * Editing the username hides the fingerprint icon, and typing the original value back shows it
     * again.
     */
    private val usernameSame = username.mapState { initialUsername == it }
    /**
     * Holds the TAN as typed. An empty string is written whenever the TAN sheet is (re)opened or a
     * TAN is rejected.
     */
    private val tanCode = MutableStateFlow<String?>(value = null)
    /**
     * The display text of the MSISDN picked for the TAN, compared with previousMsisdnDisplay in
     * OnMfaAlreadyRequested.
     */
    private val selectedMsisdnDisplay = MutableStateFlow<String?>(null)
    private val previousMsisdnDisplay = MutableStateFlow<String?>(null)


    /**
     * The single writable source of the sheet state. Every change is written here, while
     * bottomSheetLoginUiState is only read from.
     */
    private val bottomSheetState = MutableStateFlow<BottomSheetLoginUIState>(
        DEFAULT_BOTTOM_SHEET_STATE
    )

    /**
     * Overlays the live countdown on the sheet state: 42 remaining seconds shows 42, while 0 or
     * less becomes null so no countdown is shown.
     */
    private val bottomSheetLoginUiState = combineStates(
        flow = countdown.remainingSeconds,
        flow2 = bottomSheetState,
        transform = { remainingSeconds, bottomSheetState ->
            bottomSheetState.copy(
                validateOtpUiState = bottomSheetState.validateOtpUiState.copy(
                    countdown = if (remainingSeconds > 0) remainingSeconds else null
                )
            )
        }
    )

    /**
     * Kept in the SavedStateHandle under SHOW_ALL_BUTTONS_KEY and starting at true. Nothing in
     * this class changes it afterwards.
     */
    private val showAllButtons = savedStateHandle.getMutableStateFlow(
        key = SHOW_ALL_BUTTONS_KEY,
        initialValue = true
    )
    /**
     * The availability flow is collected eagerly in viewModelScope with false as its start value,
     * so the icon stays hidden until availability reports true and the username is unchanged.
     */
    private val showFingerprintIcon = combineStates(
        usernameSame,
        biometricsHelper.availability().stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            initialValue = false
        )
    ) { usernameSame, isAvailable ->
        usernameSame && isAvailable
    }

    /**
     * Passed to the credential store when a login succeeds. Edits to the fields reset it to
     * CLASSIC, and autofill sets AUTOFILL.
     */
    val loginType = MutableStateFlow(LoginType.CLASSIC)

    val passwordHidden: MutableStateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Holds the last navigation request. Later assignments replace earlier ones, since it is a
     * state flow.
     */
    val navigationEvent: MutableStateFlow<NavigationEvent> =
        MutableStateFlow(NavigationEvent.NoNavigation)

    /**
     * Passed straight through from the notification controller so the screen can render the error
     * bar.
     */
    val notification: StateFlow<NotificationBarState?> = notificationHandler.state

    /**
     * Whether the privacy opt-in has to be shown before the login.
     */
    val optInState = optInRepository.showPrivacyPolicyOptIn

    /**
     * A stored credential (biometrics or Credential Manager) is tried once, when the screen first
     * resumes.
     */
    var pendingStoredLogin = true


    /**
     * Recomputed whenever any of the ten input flows changes. notification is not one of them, so
     * hasError reads its value at that moment.
     */
    val uiState =
        combineStates(
            enableLoginButton,
            showAllButtons,
            bottomSheetLoginUiState,
            username,
            password,
            tanCode,
            showFingerprintIcon,
            showProgress,
            showResetPasswordHint,
            passwordHidden
        )
        { enableLoginButton,
          showAllButtons,
          bottomSheet,
          username,
          password,
          tanCode,
          showFingerprintIcon,
          showProgress,
          showResetPasswordHint,
          passwordHidden ->

            LoginUiState(
                progressState = when {
                    // The progress dialog wins over the reset hint, so the hint waits until no job
                    // is running.
                    showProgress -> {
                        DialogState.ContentState(
                            text = resources.getString(R.string.login_progress_dialog_pending)
                        )
                    }

                    // Both buttons send OnResetPasswordHintDismiss, and only the positive one,
                    // carrying true, opens the reset-password flow.
                    showResetPasswordHint -> {
                        DialogState.ErrorDialogState(
                            title = R.string.login_password_reset_hint_dialog_title,
                            text = R.string.login_password_reset_hint_dialog_text,
                            positiveButton = DialogButton(
                                text = R.string.login_password_reset_hint_dialog_positive_button_text,
                                onClick = LoginAction.OnResetPasswordHintDismiss(true)
                            ),
                            negativeButton = DialogButton(
                                text = R.string.login_password_reset_hint_dialog_negative_button_text,
                                onClick = LoginAction.OnResetPasswordHintDismiss(false)
                            )
                        )
                    }

                    else -> {
                        // Neither flag is set, so no dialog is shown.
                        DialogState.DialogHidden
                    }
                },
                isLoginButtonEnabled = enableLoginButton,
                showAllButtons = showAllButtons,
                bottomSheetLoginUIState = bottomSheet.copy(
                    validateOtpUiState = bottomSheet.validateOtpUiState.copy(
                        otpCode = tanCode
                    )
                ),
                userName = username ?: "",
                password = password ?: "",
                showPassword = !passwordHidden,
                showFingerprintIcon = showFingerprintIcon,
                hasError = notification.value?.message.isNullOrEmpty()
                    .not()
            )
        }

    /**
     * Runs after every field initialiser above, so the flows it observes and writes already exist.
     */
    init {
        // Keeps the field in step with the stored user name, for example after completeLogin calls
        // setUserName.
        authRepository.dataStore.userNameFlow.observe(viewModelScope) {
            username.value = it
        }

        // A null error while a job is running means the previous error was cleared, so stale sheet
        // errors are removed and an open TAN sheet is hidden.
        loginRepository.lastError.observe(viewModelScope) {
            if (it == null && showProgress.value) {
                clearBottomSheetErrors()
                hideTanBottomSheet()
            }
        }

        // Clear all notification on first entering login screen
        notificationHandler.clear()
    }

    /**
     * This number is used to check if the retry hint "You can reset your password" should be shown
     */
    var failedLoginAttempts: Int = 0

    private var initialized = true

    /**
     * Maps a failed login call either to a notification or to an MFA action that reopens the
     * bottom sheet.
     */
    private fun handleLoginError(err: Throwable) {
        if (err is OauthError) {
            // Branches on err.message. The MFA branches call onEvent, so these server answers
            // share code with the matching user actions.
            when (err.message) {
                "mfa_invalid_request" -> {
                    showError(R.string.login_error_otp_code)
                }

                "no_active_contract" -> {
                    showError(R.string.login_error_no_active_contract)
                }

                "timeout" -> {
                    showError(R.string.login_error_timeout)
                }

                "invalid_grant" -> {
                    // invalid_grant is split further by err.description.
                    when (err.description) {
                        "wrong_credentials" -> {
                            showError(R.string.login_error_wrong_credentials)
                            // The counter grows on every wrong-credentials answer. On the second
                            // one the reset hint opens, and dismissing the hint sets the counter
                            // back to 0.
                            failedLoginAttempts += 1
                            if (failedLoginAttempts >= 2) {
                                showResetPasswordHint.value = true
                            }
                        }

                        "wrong_mtan" -> {
                            // A rejected TAN is cleared from the field, so the next six typed
                            // digits count as a change in loginWithTan.
                            tanCode.value = ""
                            AppLogger.info("showTANError $err")
                            // Inside this branch err.message is always "invalid_grant", so that is
                            // the stored errorMessage and "wrong_mtan" becomes the OTP
                            // field error. The state is written to bottomSheetState, the source of
                            // the combined flow.
                            bottomSheetLoginUiState.value.copy(
                                errorMessage = err.message,
                                validateOtpUiState = bottomSheetLoginUiState.value.validateOtpUiState
                                    .copy(
                                        otpFieldErrorState = err.description
                                    )
                            ).also {
                                bottomSheetState.value = it
                            }
                        }

                        else -> {
                            // Any other invalid_grant description is reported and no message is
                            // shown to the user.
                            AppLogger.reportError(err, "unexpected description for OauthError")
                        }
                    }
                }

                "mfa_already_requested" -> {
                    // The description is passed on as the message to show if the code cannot
                    // simply be re-entered.
                    onEvent(LoginAction.OnMfaAlreadyRequested(err.description))
                }

                "mfa_required" -> {
                    // If the message matches but the type does not, nothing happens.
                    if (err is MFARequiredError) {
                        onEvent(
                            LoginAction.OnMfaRequired(err.errorDescription)
                        )
                    }
                }

                "mfa_target_required" -> {
                    // A matching error carries the MSISDN options that decide between the
                    // selection page and the TAN page.
                    if (err is MFATargetRequiredError) {
                        onEvent(
                            LoginAction.OnMfaTargetRequired(
                                validateMessage = err.errorDescription,
                                msisdnOptions = err.msisdnsOptions
                            )
                        )
                    } else {
                        AppLogger.error("Unreachable code reached while handling $err")
                    }
                }

                "brute_force_protection" -> {
                    showError(R.string.login_error_brute_force_protection)
                }

                else -> {
                    // For an unknown message, the server's own description is shown as is when it
                    // is non-empty, and otherwise a generic error.
                    if (err.description?.isNotEmpty() == true) {
                        notificationHandler.showErrorMessage(
                            message = err.description,
                            boundToScreen = null
                        )
                    } else {
                        showError(R.string.login_error_unexpected)
                    }
                }
            }
        } else {
            // Any error that is not an OauthError, such as a thrown exception from the network
            // layer, is shown as a timeout and logged.
            showError(R.string.login_error_timeout)
            AppLogger.logException(err, "Login error")
        }
    }

    /**
     * Store the username, then ask to store the credential and load the mobile contracts
     */
    private suspend fun completeLogin() {
        // The stored name is read before setUserName below overwrites it, so the comparison sees
        // the account that was logged in before. For example, stored "userA" and entered "userB"
        // gives ClearAllUnderlyingStacks.
        val existingUsername = authRepository.dataStore.getUserName()

        // If another user was logged in before, clear all underlying stacks
        if (existingUsername.isNullOrEmpty().not()
            && !username.value.equals(authRepository.dataStore.getUserName())
        ) {
            // The contract step in askToStoreCredential assigns navigationEvent again afterwards.
            navigationEvent.value = NavigationEvent.ClearAllUnderlyingStacks
        }

        // Everything is fine - we are logged in
        authRepository.setUserName(username.value)

        // Store login data and finally receive data about mobile contracts
        askToStoreCredential()
    }

    /**
     * Only a non-blank new value resets the login type to CLASSIC and clears lastError. Clearing a
     * field leaves both as they are.
     */
    private fun resetLoginTypeIfUsernameChanged(newValue: String?) {
        if (!newValue.isNullOrBlank()) {
            loginType.value = LoginType.CLASSIC
            // Reset error also
            loginRepository.lastError.value = null
        }
    }

    /**
     * Single entry point for screen actions. handleLoginError also calls it for the MFA cases.
     */
    fun onEvent(loginAction: LoginAction) {
        when (loginAction) {
            is LoginAction.OnUserNameInput -> {
                // Compared before assigning, so re-sending the same text does not reset the login
                // type.
                if (loginAction.userName != username.value) {
                    resetLoginTypeIfUsernameChanged(loginAction.userName)
                }
                notificationHandler.clear()
                username.value = loginAction.userName
                // Autofilled input switches to AUTOFILL and may start a login at once when both
                // fields are filled.
                if (loginAction.wasAutoFilled) {
                    setAutofillLoginType()
                }

                // Every username edit recomputes the MSISDN given to the reset-password flow.
                updateResetPasswordMsisdn(loginAction.userName)
            }

            is LoginAction.OnPasswordInput -> {
                // A changed non-blank password also resets loginType to CLASSIC and clears
                // lastError, through the same helper.
                if (loginAction.password != password.value) {
                    resetLoginTypeIfUsernameChanged(loginAction.password)
                }
                notificationHandler.clear()
                password.value = loginAction.password
                if (loginAction.wasAutoFilled) {
                    setAutofillLoginType()
                }
            }

            is LoginAction.OnToggleShowPasswordClick -> {
                // The screen sends whether the password is currently showing, so the new hidden
                // flag is its inverse.
                passwordHidden.value = !loginAction.passwordIsShowing
            }

            LoginAction.OnBiometricIconClick -> {
                // Launched because reading the stored credential suspends.
                viewModelScope.launch {
                    loginWithStoredCredential()
                }
            }

            // ViewModel has to check if the app is online
            // before allowing user to log in
            LoginAction.OnPasswordInputDoneClick -> validateCredentials()

            LoginAction.OnLoginClick -> validateCredentials()

            LoginAction.OnMenuIconClick -> {
                // Opens the menu page expanded and keeps the current OTP sub-state taken from
                // uiState.
                bottomSheetState.value = BottomSheetLoginUIState(
                    page = BottomSheetPage.NAVIGATION_MENU,
                    sheetState = TalvovioBottomSheetValue.Expanded,
                    validateOtpUiState = uiState.value.bottomSheetLoginUIState.validateOtpUiState
                )
            }


            is LoginAction.OnToggleBottomSheet -> {
                // Replaces the whole sheet state, keeping only the OTP sub-state.
                setBottomSheetValue(loginAction.sheetState)
            }

            LoginAction.OnForgotPasswordClick -> {
                onForgotPassword()
            }

            LoginAction.OnPrivacyInfoClick -> {
                // navigateTo hides the sheet before navigating.
                navigateTo("privacy")
            }

            LoginAction.OnActivatePrepaidCardClick -> {
                navigationEvent.value = NavigationEvent.NavigateToActivateSim
            }

            LoginAction.OnContractCancellationClick -> {
                navigationEvent.value = NavigationEvent.NavigateToTerminateContractInBrowser
            }

            LoginAction.OnLogoHeaderClick -> {
                navigationEvent.value = NavigationEvent.ShowDebugMenu
            }

            is LoginAction.OnResetPasswordHintDismiss -> {
                // Either button closes the hint and resets the counter, so it takes two more
                // wrong-credentials answers to show it again.
                showResetPasswordHint.value = false
                failedLoginAttempts = 0

                if (loginAction.confirmed) {
                    onForgotPassword()
                }
            }

            is LoginAction.OnMfaRequired -> {
                // An empty option list always leads to the TAN page.
                showMsisdnSelectionOrTan(
                    validateMessage = loginAction.validateMessage,
                    msisdnOptions = emptyList()
                )
            }

            is LoginAction.OnMfaTargetRequired -> {
                // Show MSISDN selection bottom sheet with available options
                showMsisdnSelectionOrTan(
                    validateMessage = loginAction.validateMessage,
                    msisdnOptions = loginAction.msisdnOptions
                )
            }

            // Shows the wrong-credentials error and closes an open TAN sheet.
            LoginAction.OnMfaTokenInvalid -> {
                showError(R.string.login_error_wrong_credentials)

                hideTanBottomSheet()
            }

            is LoginAction.CodeChanged -> {
                // Typed and SMS codes both go through loginWithTan.
                loginWithTan(loginAction.code)
            }

            is LoginAction.OnMfaAlreadyRequested -> {
                // The old code is cleared before deciding which way to go.
                tanCode.value = ""

                // With an error pending and the same MSISDN chosen as before, the code was already
                // sent, so the TAN page is reopened instead of showing the server message.
                if (loginRepository.lastError.value.isNullOrEmpty().not()
                    && selectedMsisdnDisplay.value == previousMsisdnDisplay.value
                ) {
                    // When there was an error but we have sent the code already
                    bottomSheetState.value = bottomSheetLoginUiState.value.copy(
                        page = BottomSheetPage.VALIDATE_TAN,
                        sheetState = TalvovioBottomSheetValue.Expanded
                    )
                } else {
                    notificationHandler.showErrorMessage(
                        message = loginAction.errorMessage,
                        boundToScreen = null
                    )
                }
            }

            is LoginAction.MsisdnOptionSelected -> {
                AppLogger.info("MSISDN selected: $loginAction")
                // The old choice is kept first, so OnMfaAlreadyRequested can tell whether the user
                // picked the same number again.
                previousMsisdnDisplay.value = selectedMsisdnDisplay.value

                val selectedOption = loginAction.selectedOption
                selectedMsisdnDisplay.value = selectedOption.displayText

                // Use selected MSISDN option and credentials to login
                createProgressTracker(progressCounter) {
                    // Runs under the shared progressCounter. Failures such as
                    // mfa_already_requested come back through handleLoginError.
                    loginWithMsisdnSelection(selectedOption)
                }.apply {
                    // Server errors from the MSISDN-bound login are handled like those of a normal
                    // login.
                    onError = { err ->
                        handleLoginError(err)
                    }
                }.launchIn(viewModelScope)
            }

            // Resets only the OTP validation fields and leaves the page and sheet state as they
            // are.
            LoginAction.DismissError -> {
                clearBottomSheetErrors()
            }

            // Sends the current field values again, without any stored pending credentials.
            LoginAction.RequestResendCode -> {
                // Resending the code repeats the login with the entered credentials
                validateCredentials()
            }
        }
    }

    /**
     * A TAN read from an SMS is entered as if typed.
     */
    fun onSmsReceived(code: String) = onEvent(LoginAction.CodeChanged(code))

    /**
     * Input was probably autofilled by the keyboard / password manager
     */
    private fun setAutofillLoginType() {
        // Marks the login as autofilled even when only one field was filled, and logs in only once
        // both are present.
        loginType.value = LoginType.AUTOFILL
        // If autofilled, request login
        if (username.value.isNullOrEmpty().not()
            && password.value.isNullOrEmpty().not()
        ) {
            validateCredentials()
        }
    }

    /**
     * Does nothing unless the TAN page is the current page and is expanded, so a menu or MSISDN
     * page is never hidden here.
     */
    private fun hideTanBottomSheet() {
        if (bottomSheetLoginUiState.value.page == BottomSheetPage.VALIDATE_TAN) {
            // Only try to hide if it is already visible
            if (bottomSheetLoginUiState.value.sheetState == TalvovioBottomSheetValue.Expanded) {
                bottomSheetLoginUiState.value.copy(
                    sheetState = TalvovioBottomSheetValue.Hidden
                ).also {
                    bottomSheetState.value = it
                }
            }
        }
    }

    /**
     * All error messages here go through the notification bar controller by string resource.
     */
    private fun showError(@StringRes strResId: Int) {
        notificationHandler.showErrorResId(strResId, null)
    }

    /**
     * Errors and the old code are cleared first, whichever page follows.
     */
    private fun showMsisdnSelectionOrTan(validateMessage: String, msisdnOptions: List<MsisdnOption>) {
        clearBottomSheetErrors()
        tanCode.value = ""

        // Only more than one option needs a choice. Zero or one option goes straight to the TAN
        // page.
        if (msisdnOptions.size > 1) {
            AppLogger.debug("LoginViewModel.showMSISDNSelection msisdnOptions: $msisdnOptions")

            bottomSheetLoginUiState.value.copy(
                page = BottomSheetPage.SELECT_MSISDN_FOR_SENDING_TAN_TO,
                sheetState = TalvovioBottomSheetValue.Expanded,
                msisdnOptions = msisdnOptions,
                optionsDescription = validateMessage
            ).also {
                bottomSheetState.value = it
            }
        } else {
            // Start countdown for resending TAN code
            val countdownTimeInSeconds = 60.seconds
            // 60 seconds becomes 60000 ms, so with a current time of T ms the countdown ends at T
            // + 60000.
            val timeInMilliseconds = countdownTimeInSeconds.inWholeMilliseconds
            val currentTimeMillis = System.currentTimeMillis()
            countdown.countdownEnd.value = timeInMilliseconds + currentTimeMillis

            // Cancel any existing countdown job before starting a new one
            countdown.countdownJob?.cancel()
            // The previous job is cancelled just above, so only one countdown updates
            // remainingSeconds at a time.
            countdown.countdownJob = viewModelScope.launch {
                countdown.startCountdown()
            }

            // The page and sheet state are set first, then the server's message becomes the OTP
            // description.
            bottomSheetLoginUiState.value.copy(
                page = BottomSheetPage.VALIDATE_TAN,
                sheetState = TalvovioBottomSheetValue.Expanded
            ).let {
                it.copy(
                    validateOtpUiState = it.validateOtpUiState.copy(
                        description = validateMessage
                    )
                )
            }.also {
                bottomSheetState.value = it
            }
        }
    }

    /**
     * Checks the fields locally, then starts the password login. Any failed check ends in the
     * wrong-credentials message without a server call.
     */
    private fun validateCredentials() {
        // Old OTP errors and the countdown are cleared on every attempt, including a resend.
        bottomSheetState.value = clearValidation(
            bottomSheetState = bottomSheetState.value
        )
        val usernameValue = username.value
        val passwordValue = password.value

        // An empty or null username skips all checks and falls through to the error below.
        if (!usernameValue.isNullOrEmpty()) {
            // Accepts 3 to 15 digits, for example "12345", or an email-like form of at most 255
            // characters with German umlauts allowed.
            val hasMobilePhonePrefix = Regex("\\d{3,15}").matches(usernameValue)
            val isEmailAddressValid = usernameValue.length <= 255
                    && Regex("[+\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00dfa-zA-Z0-9._\\-]+@[\u00e4\u00f6\u00fc\u00dfA-Za-z0-9.\\-]+\\.[\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00dfA-Za-z]{2,}")
                .matches(usernameValue)
            // The customer number form: 8 to 32 characters from the allowed set, not all digits,
            // and not starting with "01". For example, "AB123456" passes and "01AB3456" fails.
            val isCustomerNumberValid = usernameValue.length in 8..32
                    && Regex("^[a-zA-Z\\d\\Q@:.-_\\E]*$").matches(usernameValue)
                    && Regex("(?!^\\d+$)^.*$").matches(usernameValue)
                    && Regex("^(?!01).*$").matches(usernameValue)
            val isMobilePhoneLong = Regex("\\d{9,15}").matches(usernameValue)

            // The username must match one of the four forms, differ from the password and pass the
            // password pattern check.
            if ((hasMobilePhonePrefix || isEmailAddressValid || isCustomerNumberValid || isMobilePhoneLong)
                && usernameValue != passwordValue
                && ValidationPatterns.isValidPassword(passwordValue, true)
            ) {
                // Connectivity is checked only after the local checks pass, so bad input gets the
                // credentials error even when offline.
                if (mobileConnection.isOnline.value.not()) {
                    showError(R.string.login_error_offline)
                    return
                }

                // Old notifications are removed so only errors from this attempt remain.
                notificationHandler.clear()

                // Login and completeLogin run in order inside one tracker, so completeLogin never
                // runs if the login call throws.
                createProgressTracker(progressCounter) {
                    // 1 Authenticate
                    loginRepository.login(usernameValue, passwordValue!!, null)
                    // 2 Finalize login
                    completeLogin()
                }.apply {
                    // The credentials are saved only for the two MFA messages, since only the TAN
                    // and MSISDN follow-ups read them through pendingCredentials.
                    onError = { err ->
                        if (err.message == "mfa_required" ||
                            err.message == "mfa_target_required"
                        ) {
                            // We need to save credentials to pass them along to loginWithTan later
                            pendingCredentials.value = usernameValue to passwordValue
                        }

                        handleLoginError(err)
                    }
                }.launchIn(viewModelScope)
                // Returning here skips the wrong-credentials error, which is meant only for input
                // that fails the checks.
                return
            }
        }

        // Reached for an empty username or any failed check.
        showError(R.string.login_error_wrong_credentials)
    }

    /**
     * Derives the MSISDN for the reset-password flow from whatever was typed as the username.
     * Anything else clears it to an empty string.
     */
    private fun updateResetPasswordMsisdn(username: String?) {
        // Remove separators and normalize the +490 prefix to +49
        val normalized =
            (username ?: "").replace("[-—()/]".toRegex(), "")
                .replace("+490", "+49")

        // The normalized username is a MSISDN if it starts with +, 00 or 01 followed by digits only
        val shouldBeMSISDN =
            normalized.matches("""^(\+|00|01)(\d+)${'$'}""".toRegex())

        // For example, "+490170/123-45" loses its separators to "+49017012345", then "+490"
        // becomes "+49", giving "+4917012345", which matches and is stored.
        val msisdn =
            if (!shouldBeMSISDN || username == null) "" else
                username.replace("[-—()/]".toRegex(), "").replace("+490", "+49")

        // Written on every username edit, so the reset flow always sees the latest input.
        resetPasswordModel.msisdn = msisdn
    }

    /**
     * The sheet is hidden before navigating, so it does not stay open over the next screen.
     */
    fun navigateTo(route: String) {
        setBottomSheetValue(TalvovioBottomSheetValue.Hidden)
        navController.navigateToPath(route)
    }

    /**
     * A non-empty username is stored before going to the reset screen.
     */
    private fun onForgotPassword() {
        if (username.value.isNullOrEmpty().not()) {
            authRepository.setUserName(username.value)
        }
        navigateTo("/login/reset_password_step_1")
    }

    /**
     * Called for each code change. Identical repeats are ignored, so the same code is not sent
     * twice in a row.
     */
    private fun loginWithTan(code: String) {
        if (code != tanCode.value) {
            tanCode.value = code
            // Clear validation
            bottomSheetState.value = clearValidation(
                bottomSheetState = bottomSheetLoginUiState.value
            )

            // Only a complete six-digit code starts a login. For example, "12345" just updates the
            // field and "123456" sends it.
            if (code.length == 6) {
                createProgressTracker(progressCounter) {
                    // 1 Authenticate
                    loginRepository.loginWithTAN(
                        pendingValue(),
                        pendingCredentials.value?.second ?: "",
                        code
                    )
                    // 2 Finalize login
                    completeLogin()
                }.apply {
                    onError = { err ->
                        handleLoginError(err)
                    }
                }.launchIn(viewModelScope)
            }
        }
    }

    /**
     * Builds a fresh state from only the sheet value and the OTP sub-state, so the page and other
     * fields take the constructor defaults.
     */
    private fun setBottomSheetValue(value: TalvovioBottomSheetValue) {
        bottomSheetState.value =
            BottomSheetLoginUIState(
                sheetState = value,
                validateOtpUiState = bottomSheetLoginUiState.value.validateOtpUiState
            )
    }

    /**
     * Reads the stored credential and fills the fields. It logs in only when a password is stored
     * and autoLogin is set.
     */
    suspend fun loginWithStoredCredential() {
        val user = credentialStore.getStoredCredential()

        // With no stored credential the fields are left as they are.
        if (user != null) {
            // If username not in field, or another username is stored
            // replace it.
            if (user.username.isNullOrEmpty().not()) {
                // An empty stored username keeps whatever is already in the field.
                username.value = user.username
            }

            // If a password is stored, we can automatically log in.
            if (user.password.isNotEmpty()) {
                // The stored login type replaces the current one, so a later store request uses
                // it.
                password.value = user.password

                // And if biometric login tells us to automatically proceed, we can just do that.
                loginType.value = user.loginType
                // Without autoLogin the fields are only filled and the user must press login.
                if (user.autoLogin) {
                    validateCredentials()
                }
            }
        }
    }

    /**
     * Login with selected MSISDN option and pending credentials
     */
    private suspend fun loginWithMsisdnSelection(selectedMsisdn: MsisdnOption) {
        // The credentials come from pendingCredentials, filled when the first login answered with
        // an MFA request. If none are saved, empty strings are sent.
        val accountId = pendingValue()
        val password = pendingCredentials.value?.second ?: ""

        // The third argument carries the chosen MSISDN's hash, where validateCredentials passes
        // null.
        loginRepository.login(
            accountId,
            password,
            selectedMsisdn.hash
        )

        // Finalize login
        completeLogin()
    }

    /**
     * Offers the credentials to the credential store, then loads the contracts to decide where to
     * navigate.
     */
    private suspend fun askToStoreCredential() {
        val usernameValue = username.value
        val passwordValue = password.value

        // A store request needs both values. After a TAN login the password field may already be
        // empty, and then nothing is stored.
        if (!usernameValue.isNullOrEmpty()
            && !passwordValue.isNullOrEmpty()
        ) {
            AppLogger.info("Asking credential store to store credential")
            // This local value shadows the field and holds its value at this moment.
            val loginType = loginType.value
            credentialStore.askToStoreCredential(
                usernameValue, passwordValue, loginType,
                BiometricsHelper.SavePasswordCallSite.LOGIN
            )
        } else {
            // No credentials to save
            AppLogger.info("username or password empty")
        }

        // The password is cleared right after the store request, so it does not stay in the state
        // that feeds uiState.
        AppLogger.info("Loading contracts")
        // Delete password from memory
        password.value = ""

        // Runs under the shared progressCounter, so the progress dialog stays up while the
        // contracts load.
        createProgressTracker(progressCounter) {
            // Load data about mobile contracts
            val contracts = contractSummariesRepository.getContractSummaries(0)

            if (contracts.isEmpty()) {
                // We have an account, but no contracts
                navigateTo("postbox_not_contracts_info_screen")
            } else if (contracts.size == 1 && contracts[0].isSelectable) {
                // If there's only one, load that one by default
                viewModelScope.launch {
                    // This inner launch runs outside the tracker, so its failures are caught here
                    // rather than by onError below.
                    try {
                        // checkNotNull throws when the id is null, and the catch below turns that
                        // into ContractsLoadedButNoContractSelected.
                        selectedContractRepository.setActiveContract(
                            checkNotNull(contracts[0].id)
                        )

                        // Force loading of full contract
                        selectedContractRepository.getContract(3600)

                        // Set only after the active contract and its full data were loaded.
                        navigationEvent.value = NavigationEvent.SelectedContractKnown
                    } catch (err: Exception) {
                        // Any failure in selecting or loading the single contract falls back to
                        // the contract list case.
                        AppLogger.warn(err, "Setting active contract failed")
                        // We may have more than one contract remaining, or something else went wrong
                        navigationEvent.value = NavigationEvent.ContractsLoadedButNoContractSelected
                    }
                }
            } else {
                // We may have more than one contract remaining
                navigationEvent.value = NavigationEvent.ContractsLoadedButNoContractSelected
            }
        }.apply {
            // A failure to load the contract summaries leads to ContractsNotLoaded.
            onError = {
                AppLogger.warn(it, "couldn't load contracts data from server")
                navigationEvent.value = NavigationEvent.ContractsNotLoaded
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Reads the combined state so the current countdown is part of the copy, which clearValidation
     * then resets.
     */
    private fun clearBottomSheetErrors() {
        bottomSheetState.value = clearValidation(bottomSheetLoginUiState.value)
    }
    /**
     * Every OTP field is reset except progressLayoutState. The countdown comes back through the combined
     * flow anyway.
     */
    private fun clearValidation(bottomSheetState: BottomSheetLoginUIState): BottomSheetLoginUIState {
        // The page, sheet state and MSISDN data pass through unchanged. Only the OTP sub-state is
        // rebuilt.
        return bottomSheetState
            .copy(
                validateOtpUiState = ValidateOtpUiState(
                    progressLayoutState = bottomSheetState.validateOtpUiState.progressLayoutState,
                    countdown = null,
                    otpCode = null,
                    description = null,
                    otpFieldErrorState = null,
                )
            )
    }

    /**
     * Gives an empty string when no MFA login left pending credentials.
     */
    private fun pendingValue(): String {
        return pendingCredentials.value?.first ?: ""
    }

    /**
     * The navigation targets this view model can request through navigationEvent, starting from
     * NoNavigation.
     */
    sealed class NavigationEvent {
        data object NoNavigation : NavigationEvent()
        data object ShowDebugMenu : NavigationEvent()
        data object NavigateToActivateSim : NavigationEvent()
        data object NavigateToTerminateContractInBrowser : NavigationEvent()
        data object ClearAllUnderlyingStacks : NavigationEvent()
        data object SelectedContractKnown : NavigationEvent()
        data object ContractsLoadedButNoContractSelected : NavigationEvent()
        data object ContractsNotLoaded : NavigationEvent()
    }

    /**
     * Holds the SavedStateHandle keys and the start value for the bottom sheet.
     */
    companion object {

        /**
         * Keys under which getMutableStateFlow keeps these values in the SavedStateHandle.
         */
        private const val USERNAME_KEY = "username"
        private const val SHOW_ALL_BUTTONS_KEY = "showAllButtons"

        /**
         * The combined flow always replaces countdown with remainingSeconds or null, so this 60 is
         * not what the screen shows.
         */
        private val DEFAULT_BOTTOM_SHEET_STATE = BottomSheetLoginUIState(
            validateOtpUiState = ValidateOtpUiState(
                progressLayoutState = DialogState.DialogHidden,
                countdown = 60,
            ),
        )
    }
}
