package de.talvovio.meincongstar.features.biometrics

import android.os.Build
import android.view.autofill.AutofillManager

import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.meincongstar.features.login.LoginType.AUTOFILL
import de.talvovio.meincongstar.features.login.LoginType.BIOMETRICS
import de.talvovio.meincongstar.features.login.LoginType.CLASSIC
import de.talvovio.meincongstar.features.login.LoginType.CREDENTIAL_MANAGER

import javax.inject.Inject
import kotlinx.coroutines.launch

import obfuscated.AppLogger
import obfuscated.CredentialManagerDependencies
import obfuscated.StoredCredential

class CredentialStore @Inject constructor(
    private val biometricsHelper: BiometricsHelper,
    private val credentialManagerHelper: CredentialManagerDependencies,
    private val foregroundActivityProvider: ForegroundActivityProvider,
) {
    /**
     * After logging in, ask the user how to store the credentials or try to store via Credential
     * Manager without asking.
     */
    suspend fun askToStoreCredential(
        username: String,
        password: String,
        loginType: LoginType,
        call: BiometricsHelper.SavePasswordCallSite,
    ) {
        // Credentials saved for biometrics are not offered again; otherwise biometric saving is
        // tried before Credential Manager.
        val newLoginType = if (loginType == BIOMETRICS) {
            BIOMETRICS // already have the credentials stored
        } else if (biometricsHelper.saveCredentials(password, call)) {
            BIOMETRICS // the user opted to store this session for biometric unlock
        } else fallbackToCredentialManagerIfAppropriate(username, password, loginType)

        // Autofill commit only runs when nothing else took the credentials and the API is 26+,
        // where AutofillManager exists; it is skipped without a foreground activity.
        foregroundActivityProvider.getCurrentActivity()?.let { activity ->
            if (newLoginType == CLASSIC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.getSystemService(activity, AutofillManager::class.java)?.commit()
            }
        }
    }

    /**
     * Attempt to store credentials via Credential Manager, if the user hasn't already opted for
     * Autofill or we haven't already tried.
     *
     * @param username The username
     * @param password The password
     * @param loginType Current login type we believe it is
     * @return The new login type
     */
    suspend fun fallbackToCredentialManagerIfAppropriate(
        username: String,
        password: String,
        loginType: LoginType,
    ): LoginType {
        // Don't do anything if we've already tried taking care of this
        if (loginType == CREDENTIAL_MANAGER) return CREDENTIAL_MANAGER
        // Autofill already owns these credentials, so Credential Manager is not asked as well.
        if (loginType == AUTOFILL) return AUTOFILL

        // Try saving credentials in Credential Manager, if we have valid stuff
        return if (username.isNotEmpty() && password.isNotEmpty()) {
            AppLogger.info("Asking Credential Manager to store credential")
            // A null result from Credential Manager leaves the login as CLASSIC.
            credentialManagerHelper.storeCredential(username, password)?.loginType ?: CLASSIC
        } else CLASSIC
    }

    /**
     * Tries to either:
     *
     *  - Unlock with biometrics
     *  - Prompt for Credential Manager credentials
     *
     * @param activity the activity that asks, over which the biometric prompt opens (by default
     * the one shown)
     * @return a stored credential or null
     */
    suspend fun getStoredCredential(activity: FragmentActivity? = null): StoredCredential? {
        var credential: StoredCredential? = null
        val desiredCiphertextExists = !biometricsHelper.systemDataStore.encryptedPassword.value.isNullOrEmpty()
        val readyToUseBiometricsWithoutLoggingIn =
            BiometricManager.from(biometricsHelper.context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        if (desiredCiphertextExists && readyToUseBiometricsWithoutLoggingIn) {
            credential = biometricsHelper.loadStoredCredential(activity)
        } else if (desiredCiphertextExists && !readyToUseBiometricsWithoutLoggingIn) {
            biometricsHelper.clearStoredPassword()
        }
        // Credential Manager is asked only when biometrics produced nothing, and only with a
        // foreground activity; otherwise null is returned.
        if (credential == null) {
            foregroundActivityProvider.shownActivity?.let {
                credential = credentialManagerHelper.getCredential(it)
            }
        }
        return credential
    }

    /**
     * For the older screens: hands a stored credential, once one is found, to [onCredential]
     * (user name, password, auto login, login type).
     */
    fun observeCredentials(owner: LifecycleOwner, onCredential: (String?, String?, Boolean, LoginType) -> Unit) {
        owner.lifecycleScope.launch {
            getStoredCredential()?.let { onCredential(it.username, it.password, it.autoLogin, it.loginType) }
        }
    }
}
