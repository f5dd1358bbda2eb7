/*
 * Drives a password-change screen by holding old and new password form fields with validation,
 * sending them through changePasswordModel and mapping backend error codes onto the fields or onto
 * shared error state. changePassword checks the old password's format, then runs all field
 * validators, then hashes a per-instance id together with both passwords into a request id, and
 * launches the call with progress reflected in isChangeInProgress. Success sets passwordChanged.
 * ChangePasswordException failures go to handleError, and any other failure sets isLoading as a
 * generic error flag. storeNewPassword is a separate suspend step that offers to save the
 * credential, clears the progress flag, tracks the event, shows a notification and pops the
 * screen.
 */
package de.talvovio.meincongstar.features.changepassword

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordError
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordException
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.ui.validation.ValidationPatterns
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithMessage as validatorWithText
import de.talvovio.validation.isTrueWithResource as validatorWithResId
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate as formState
import java.util.UUID
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.StringHasher
import javax.inject.Inject as XU

/**
 * ViewModel for changing the user's password
 */
class ChangePasswordViewModel @XU constructor(
    customerRepository: CustomerRepository,
    foregroundActivityProvider: ForegroundActivityProvider,
    val authRepository: AuthRepository,
    val changePasswordModel: ChangePasswordModel,
    val credentialStore: CredentialStore,
    val navController: NavController,
    val notificationHandler: NotificationBarController,
    val tracking: Tracking,
    val resources: Resources,
    val stringHasher: StringHasher,
) : BaseViewModel() {

    /**
     * the userName is taken from the customer data repository
     */
    val userName = customerRepository.customerState
        .mapState { it?.userName }

    /**
     * True only when the customer state has a non-empty user name, so a null customer or an empty
     * name hides it.
     */
    val showUserName = userName.mapState { !it.isNullOrEmpty() }

    /**
     * Flag indicating that changing the password failed with an unexpected error
     */
    val isLoading = MutableStateFlow(false)

    /**
     * Current old password
     */
    val oldPassword = MutableStateFlow("").formState(
        // No check of its own: the field only shows the errors the backend reports for it.
        validatorWithText(ValidationRules.predicate { true }, ""),
    )

    /**
     * Current new password
     */
    val newPassword = MutableStateFlow("").formState(
        validatorWithResId(ValidationRules.matches(".{12,32}"), R.string.change_password_too_short_or_long),
        validatorWithText(
            ValidationRules.matches("^[a-zA-Z0-9\\Q!@.:-_\"§$%&/()=?`´\\E]*$"),
            resources.getString(
                R.string.password_contains_invalid_chars,
                "°!\"§\$%&/()=?\\`^{}´+~#<>|;:,._-²³@µüöäÜÖÄß'*",
            ),
        ),
        validatorWithResId(ValidationRules.predicate { ValidationPatterns.hasEnoughCharacterClasses(it) }, R.string.change_password_too_weak),
    )

    /**
     * Boolean flag if save button is enabled
     */
    val isChangePwButtonEnabled = combineStates(oldPassword.source, newPassword.source) { oldPW, newPW ->
        oldPW.isNotBlank()
            && ValidationPatterns.isValidPassword(newPW, false)
            && newPW != userName.value
    }

    /**
     * [StateFlow] indicating an error with the old password
     */
    val oldPasswordError = MutableStateFlow<String?>(null)

    /**
     * [StateFlow] indicating an error with the new password
     */
    val newPasswordError = MutableStateFlow<String?>(null)

    /**
     * [StateFlow] indicating an error
     */
    val generalError = combineStates(oldPasswordError, newPasswordError) { oldError, newError ->
        oldError ?: newError
    }

    /**
     * Event indicating that an error was reported
     */
    val errorEvents = MutableSharedFlow<Boolean>(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST)

    /**
     * [StateFlow] indicating that the password change is in progress
     */
    val isChangeInProgress = MutableStateFlow(false)

    /**
     * Random per ViewModel instance; it is hashed with both passwords when submitting, so repeated
     * submits of the same inputs from this instance yield the same request id.
     */
    val conversationId = UUID.randomUUID().toString()

    /**
     * Indicates if the password was changed
     */
    val passwordChanged = MutableStateFlow(false)

    /**
     * Validator for password fields
     */
    val validator = FormValidator(resources).apply {
        // Registering both fields is what lets validateAll and showError act on them.
        addFields(oldPassword, newPassword)
    }

    /**
     * Set to true when the app leaves the foreground and never reset in this class.
     */
    val wentToBackground = MutableStateFlow(false)

    init {

        // Reset the passwordError when user starts typing
        val oldAndNewPw = combineStates(oldPassword.source, newPassword.source) { oldPW, newPW ->
            oldPW + newPW
        }
        // Runs for the lifetime of viewModelScope; the concatenated value changes whenever either
        // field changes.
        viewModelScope.launch {
            oldAndNewPw.collect {
                // Only the new-password error is cleared by typing; oldPasswordError stays until
                // the next submit resets it.
                newPasswordError.value = null
            }
        }

        // Remember if the app went to the background
        val appIsInForeground = foregroundActivityProvider.appIsInForegroundFlow
        viewModelScope.launch {
            appIsInForeground.collect {
                // Only false values act, so returning to the foreground leaves the flag set.
                if (!it) {
                    // user has been to background
                    wentToBackground.value = true
                }
            }
        }
    }

    /**
     * Confirms entered passwords
     */
    fun changePassword() {

        // reset errors
        isLoading.value = false

        // Local check of the old password's format before any form validation; a failure is routed
        // through handleError as CURRENT_PWD_INVALID, which empties the old field and shows the
        // message there.
        if (!ValidationPatterns.isValidPassword(oldPassword.source.value, true)) {
            // old password seems corrupt
            handleError(
                ChangePasswordException(
                    ChangePasswordError.CURRENT_PWD_INVALID,
                    resources.getString(R.string.change_password_old_error),
                ),
            )
            // Nothing is sent to the backend in this case.
            return
        }

        // stop if one of the fields has errors
        if (!validator.validateAll()) {
            // The old field's rule always passes, so this outcome depends on the new password's
            // rules: 12 to 32 characters, allowed characters and enough character classes. For
            // example, an 11-character new password stops here with the too-short-or-long message.
            return
        }

        // reset errors
        newPasswordError.value = null
        // Cleared before the request so errors from an earlier attempt do not linger in
        // generalError.
        oldPasswordError.value = null

        // This local shadows the property; this.conversationId is the per-instance UUID, and the
        // hashed input is UUID + old password + new password.
        val conversationId = stringHasher.hash(
            this.conversationId + oldPassword.source.value + newPassword.source.value,
        )

        val action = createActionWithProgress(isChangeInProgress) {
            changePasswordModel.changePassword(
                conversationId = conversationId,
                oldPassword = oldPassword.source.value,
                newPassword = newPassword.source.value,
            )
            // Reached only if changePassword returns without throwing.
            passwordChanged.value = true
        }
        action.onError = { throwable ->
            if (throwable is ChangePasswordException) {
                handleError(throwable)
            } else {
                // Failures that carry no change-password error code are only logged, and isLoading
                // then serves as the generic failure flag.
                AppLogger.error(throwable, "change password failed!")

                // generic error
                isLoading.value = true
            }
        }
        action.launchIn(viewModelScope, false)
    }

    /**
     * Handles errors reported for the password change
     */
    fun handleError(exception: ChangePasswordException) {
        val onError = exception.error
        val errorText = exception.errorText

        when (onError) {
            // Validation-type codes are shown on the new-password field through the validator, not
            // through newPasswordError, so generalError is unaffected.
            ChangePasswordError.PWD_EQUAL_CUSTOMER_NAME,
            ChangePasswordError.PWD_NOT_STRONG_ENOUGH,
            ChangePasswordError.PWD_TOO_SHORT,
            ChangePasswordError.PWD_TOO_LONG,
            ChangePasswordError.PWD_HAS_ILLEGAL_CHARACTERS,
            ChangePasswordError.PWD_EMPTY,
            ->
                validator.showError(errorText, newPassword)

            ChangePasswordError.CURRENT_PWD_INVALID -> {
                // Emptying the field also changes the combined value watched in init, which clears
                // newPasswordError.
                oldPassword.update("")
                validator.showError(errorText, oldPassword)
            }

            ChangePasswordError.PWD_EQUAL_OLD_PWD -> {
                // errorEvents keeps one replayed value with an unlimited extra buffer and drops
                // the oldest on overflow, so tryEmit does not fail here.
                errorEvents.tryEmit(true)
                newPasswordError.value = errorText
            }

            ChangePasswordError.MULTIPLE_WRONG_PWD -> {
                errorEvents.tryEmit(true)
                oldPasswordError.value = errorText
                // The field is cleared after the error is set; the init collector then clears only
                // newPasswordError, so this old-password message stays visible.
                oldPassword.update("")
            }

            ChangePasswordError.LOGIN_DEACTIVATED -> {
                errorEvents.tryEmit(true)
                // Unlike MULTIPLE_WRONG_PWD, the entered old password is kept.
                oldPasswordError.value = errorText
            }

            // Server and authorization failures reuse the new-password error slot; generalError
            // prefers oldPasswordError when both are set.
            ChangePasswordError.ERROR_OCCURRED_DURING_SAVE,
            ChangePasswordError.UNEXPECTED_ERROR,
            ChangePasswordError.NOT_AUTHORIZED_ERROR_OCCURED,
            ChangePasswordError.NOT_AUTHORIZED,
            -> {
                errorEvents.tryEmit(true)
                newPasswordError.value = errorText
            }

            else -> { }
        }
    }

    /**
     * Stores the new password
     */
    suspend fun storeNewPassword(loginType: LoginType) {
        // Falls back to an empty user name when the data store has none.
        val currentUserName = authRepository.dataStore.getUserName() ?: ""
        // Reads the field at call time, so edits made after submitting would be the value offered
        // for storage.
        val currentNewPassword = newPassword.source.value

        // The call site value marks this request as coming from the password change rather than
        // from another flow.
        credentialStore.askToStoreCredential(
            username = currentUserName,
            password = currentNewPassword,
            loginType = loginType,
            call = BiometricsHelper.SavePasswordCallSite.PASSWORD_CHANGE,
        )

        // done
        isChangeInProgress.value = false

        // track it
        tracking.trackEvent(
            name = "my_data_event_change_password",
            type = TrackingEventType.Transaction,
            description = "Passwort ändern erfolgreich",
            params = emptyMap(),
        )

        // show notification on completion
        notificationHandler.showSuccessResId(
            message = R.string.change_password_change_success,
            boundToScreen = "profile",
        )

        // navigate back
        navController.popBackStack()
    }
}
