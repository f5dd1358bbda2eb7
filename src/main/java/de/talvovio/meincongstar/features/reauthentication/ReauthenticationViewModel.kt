/*
 * Re-checks the user's password through the auth repository and reports the outcome as UI state. A
 * password arrives from the caller, the biometric helper or the credential store; each route goes
 * through submit, which writes it into the validated password field, sets the login type, raises
 * loading and calls callRevalidate. On success the field is cleared and a one-shot
 * FinishSuccessfully event carries the user name and password. On failure the code either retries
 * after a token refresh, marks the field with an error message, or emits ShowGenericError.
 */
package de.talvovio.meincongstar.features.reauthentication

import android.content.res.Resources

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.livedata.DistinctLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.map
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.oauth.OauthError
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.penny.R
import de.talvovio.validation.isTrueWithResource
import de.talvovio.validation.validate
import de.talvovio.validation.Validator

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.NotBlankRule

class ReauthenticationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    val authRepository: AuthRepository,
    private val credentialStore: CredentialStore,
    private val biometricsHelper: BiometricsHelper,
) : BaseViewModel() {

    /**
     * Uses the string resource id passed in saved state under REAUTHENTICATION_INFO_TEXT, falling
     * back to the default reauthentication text when none was given.
     */
    val infoText = resources.getString(
        savedStateHandle.get<Int>("REAUTHENTICATION_INFO_TEXT")
            ?: R.string.reauthenticate_info_text
    )
    val loginType = savedStateHandle.getLiveData("loginType", LoginType.CLASSIC)
    val uiState = SingleLiveEvent<UiState>()

    val password = DistinctLiveData("").validate(
        isTrueWithResource(NotBlankRule(), R.string.reauthenticate_password_missing)
    )
    /**
     * Follows the raw source rather than the validated value, so the button turns on as soon as
     * the text is non-blank: " a" enables it, but "  " does not.
     */
    val submitButtonEnabled = password.source.map {
        !it!!.isBlank()
    }

    val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val reauthenticated: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val validator = Validator(resources).apply {
        addFields(password)
    }

    /**
     * The user name and password are read before the action launches, so the success event carries
     * the submitted password even though the field is cleared just before the event is sent.
     */
    fun callRevalidate() {
        val userName = authRepository.dataStore.userNameFlow.value ?: ""
        val password = this.password.value
        val action = createActionWithProgress(loading) {
            authRepository.revalidate(password)
            this.password.source.value = ""
            uiState.value = UiState.FinishSuccessfully(userName, password)
        }
        action.onError = {
            if (it is OauthError) {
                // A wrong_credentials error is an expected user mistake, so it is not logged.
                if (it.message != "wrong_credentials") {
                    AppLogger.error(it, "Revalidate Password failed")
                }
                // For invalid_token, a refresh is tried; if doRefresh returns true, the whole
                // revalidation runs again with the password still in the field, and if it returns
                // false nothing further is shown.
                if (it.message == "invalid_token") {
                    launchCatching({
                        val invalidationSolvedAutomatically = authRepository.doRefresh(null)
                        if (invalidationSolvedAutomatically) {
                            callRevalidate()
                        }
                    }, viewModelScope)
                } else {
                    // Wrong Password
                    validator.showError(resources.getString(R.string.reauthentication_failed), this.password)
                }
            } else {
                // Any failure that is not an OauthError is logged, sets reauthenticated to true
                // and ends in the generic error state.
                AppLogger.error(it, "Revalidate Password failed")
                reauthenticated.value = true
                uiState.value = UiState.ShowGenericError
            }
        }
        action.launchIn(viewModelScope, false)
    }

    fun submit(password: String, loginType: LoginType) {
        this.password.source.value = password
        this.loginType.value = loginType
        // Loading is raised here, before callRevalidate builds and launches its action.
        loading.value = true
        callRevalidate()
    }

    fun fingerPrintIconClicked() {
        viewModelScope.launch {
            biometricsHelper.loadStoredCredential()?.let {
                submit(it.password, LoginType.BIOMETRICS)
            }
        }
    }

    fun reauthenticateWithStoredCredentials() {
        viewModelScope.launch {
            // Stored credentials whose password is null or empty are skipped without any UI
            // feedback.
            credentialStore.getStoredCredential()?.let { storedCredentials ->
                if (!storedCredentials.password.isNullOrEmpty()) {
                    submit(storedCredentials.password, storedCredentials.loginType)
                }
            }
        }
    }

    /**
     * Results are sent through the uiState SingleLiveEvent, so each one is a one-shot event.
     */
    sealed class UiState {
        data class FinishSuccessfully(val userName: String, val password: String) :
            UiState()

        data object ShowGenericError : UiState()
    }
}
