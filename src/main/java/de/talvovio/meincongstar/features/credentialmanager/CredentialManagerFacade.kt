package de.talvovio.meincongstar.features.credentialmanager

import android.app.Activity
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import de.talvovio.meincongstar.features.login.LoginType
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.AppLogger
import obfuscated.StoredCredential

/**
 * Saves and reads the user's password through the system's Credential Manager (the password
 * manager the user chose). Each call asks the user; a refusal, or a device without a password
 * manager, gives null.
 */
@Singleton
class CredentialManagerFacade @Inject constructor() {

    suspend fun storeCredential(activity: Activity, username: String, password: String): StoredCredential? =
        try {
            CredentialManager.create(activity).createCredential(activity, CreatePasswordRequest(username, password))
            StoredCredential(username, password, LoginType.CREDENTIAL_MANAGER, autoLogin = false)
        } catch (e: CreateCredentialException) {
            AppLogger.info(e, "Credential Manager did not store the credential")
            null
        }

    /**
     * A password the user picked logs in straight away.
     */
    suspend fun getCredential(activity: Activity): StoredCredential? =
        try {
            val response = CredentialManager.create(activity)
                .getCredential(activity, GetCredentialRequest(listOf(GetPasswordOption())))
            (response.credential as? PasswordCredential)?.let {
                StoredCredential(it.id, it.password, LoginType.CREDENTIAL_MANAGER, autoLogin = true)
            }
        } catch (e: GetCredentialException) {
            AppLogger.info(e, "Credential Manager gave no credential")
            null
        }
}
