package de.talvovio.meincongstar.testing

import android.app.Application
import android.content.Context
import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import androidx.credentials.PasswordCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import phone.PasswordManager

/**
 * The phone's Credential Manager service, the system's half that Robolectric lacks (its binder
 * never answers), serving the phone's password manager ([PasswordManager]): a password an app
 * saves is kept at once; a request for one, while passwords are saved, shows the phone's choice of
 * them ([offer]) until the user picks one or closes it. The tests' phone has it too
 * (robolectric.properties); each test's phone (a new application) starts with none saved.
 */
@Implements(value = CredentialManager::class, minSdk = 34)
class PhoneCredentialManager {

    /** The phone's sheet offering the saved passwords, until answered. */
    class Offer(
        val passwords: List<PasswordManager.SavedPassword>,
        private val executor: Executor,
        private val callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        fun pick(id: String) {
            val saved = passwords.first { it.id == id }
            offer = null
            val credential = Credential(PasswordCredential.TYPE_PASSWORD_CREDENTIAL, PasswordCredential(saved.id, saved.password).data)
            executor.execute { callback.onResult(GetCredentialResponse(credential)) }
        }

        fun close() {
            offer = null
            executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED)) }
        }
    }

    @Implementation
    protected fun createCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancel: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<CreateCredentialResponse, CreateCredentialException>,
    ) {
        if (request.type != PasswordCredential.TYPE_PASSWORD_CREDENTIAL) {
            executor.execute { callback.onError(CreateCredentialException(CreateCredentialException.TYPE_NO_CREATE_OPTIONS)) }
            return
        }
        // The request's data carry the user name and password under a password credential's keys.
        newPhone()
        val id = request.credentialData.getString("androidx.credentials.BUNDLE_KEY_ID").orEmpty()
        PasswordManager.save(id, request.credentialData.getString("androidx.credentials.BUNDLE_KEY_PASSWORD").orEmpty())
        savedNow += id
        executor.execute { callback.onResult(CreateCredentialResponse(Bundle())) }
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancel: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        newPhone()
        val passwords = PasswordManager.passwords()
        if (passwords.isEmpty() || request.credentialOptions.none { it.type == PasswordCredential.TYPE_PASSWORD_CREDENTIAL }) {
            executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL)) }
            return
        }
        val shown = Offer(passwords, executor, callback)
        offer = shown
        cancel?.setOnCancelListener { if (offer == shown) offer = null }
    }

    companion object {
        /** The phone's sheet with the saved passwords, while it is shown. */
        @JvmStatic
        var offer: Offer? = null
            get() {
                newPhone()
                return field
            }

        /** The user names whose passwords were saved since the last look, as the phone confirms them. */
        val savedNow = mutableListOf<String>()

        private var phone: Application? = null

        /** A new application is a new phone: nothing is saved on it yet. */
        private fun newPhone() {
            if (phone === RuntimeEnvironment.getApplication()) return
            phone = RuntimeEnvironment.getApplication()
            this.offer = null
            savedNow.clear()
            PasswordManager.passwords().forEach { PasswordManager.delete(it.id) }
        }
    }
}
