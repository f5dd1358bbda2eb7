package de.talvovio.meincongstar.features.smartlock

import android.app.Activity
import android.content.IntentSender
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.UserProperties
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.CredentialsClientProvider
import timber.log.Timber
import javax.inject.Inject

/**
 * Wraps the credentials client for reading and saving sign-in data. Results that need user
 * interaction come back as activity results under request code 10 for reading and 11 for saving.
 */
class SmartLockHelper @Inject constructor(
    private val activity: BaseActivity,
    credentialsClientProvider: CredentialsClientProvider,
    private val viewAndEventTracking: ViewAndEventTracking
) {
    private val credentialsClient = credentialsClientProvider.get()


    /**
     * Marks the user as not using SmartLock before handing the credential over. The client call's
     * result is ignored, so unlike saveCredentials nobody learns whether the store worked.
     */
    fun storeCredential(username: String, password: String) {
        viewAndEventTracking.setUserProperty(UserProperties.AUTH_WITH_SMARTLOCK, false)
        val credential = buildCredential(username, password)
        credentialsClient.save(credential)
    }

    /**
     * Attempt to request the user's smart lock credentials.
     */
    fun requestCredentials(callback: (username: String, password: String, autoLogin: Boolean) -> Unit) {
        val request = CredentialRequest.Builder().setPasswordLoginSupported(true).build()
        // For both loading credentials and storing them, we need to use a Task with a
        // callback that triggers on completion of the Task, independent of it being successful or not.
        val accountSelectTask = credentialsClient.request(request)
        // If the client returns no task, the callback is never invoked, so callers must not block
        // waiting for it.
        if (accountSelectTask != null) {
            accountSelectTask.addOnCompleteListener(credentialsRequestCompleteListener(callback))
        }
    }

    fun saveCredentials(username: String, password: String, callback: (success: Boolean) -> Unit): Task<Void>? {
        val credential = buildCredential(username, password)
        // For both loading credentials and storing them, we need to use a Task with a
        // callback that triggers on completion of the Task, independent of it being successful or not.
        val saveTask = credentialsClient.save(credential)
        // Returns null and never invokes the callback when the client gives no task.
        return saveTask?.addOnCompleteListener(credentialsSaveCompleteListener(callback))
    }

    private fun credentialsRequestCompleteListener(callback: (username: String, password: String, autoLogin: Boolean) -> Unit): OnCompleteListener<CredentialRequestResponse> {
        return CredentialsRequestCompleteListener(callback)
    }

    private fun credentialsSaveCompleteListener(callback: (success: Boolean) -> Unit): OnCompleteListener<Void> {
        return CredentialsSaveCompleteListener(callback)
    }

    /**
     * The username is the credential's id passed to the builder.
     */
    private fun buildCredential(username: String, password: String): Credential {
        return Credential.Builder(username)
            .setName(username)
            .setPassword(password)
            .build()

    }

    private fun invokeCallbackIfNoPassword(
        credential: Credential,
        callback: (username: String, password: String, autoLogin: Boolean) -> Unit
    ) {
        if (credential.accountType == null) {
            invokeCallback(credential, false, callback)
        }
    }

    private fun invokeCallback(
        credential: Credential,
        isAutoLogIn: Boolean,
        callback: (username: String, password: String, autoLogin: Boolean) -> Unit
    ) {
        val username = credential.id
        val password = credential.password
        // If either value is null, nothing is reported. Failure paths elsewhere signal with empty
        // strings instead.
        if (username != null && password != null) {
            callback.invoke(username, password, isAutoLogIn)
        }
    }



    /**
     * Callers see empty username and password with autoLogin false as the failure signal. A failed
     * task whose exception is neither resolvable nor an ApiException produces no callback at all.
     */
    private inner class CredentialsRequestCompleteListener constructor(
        private val callback: (username: String, password: String, autoLogin: Boolean) -> Unit
    ) : OnCompleteListener<CredentialRequestResponse> {
        override fun onComplete(loadCredentialsTask: Task<CredentialRequestResponse>) {
            if (loadCredentialsTask.isSuccessful) {
                viewAndEventTracking.setUserProperty(UserProperties.AUTH_WITH_SMARTLOCK, true)

                // Successfully read the credential without any user interaction.
                val credentialsResponse = loadCredentialsTask.result
                if (credentialsResponse != null) {
                    val credential = credentialsResponse.credential
                    if (credential != null) {
                        invokeCallbackIfNoPassword(credential, callback)
                    }
                }
                // Keeps the success path from falling through into the resolution handling below.
                return
            }

            // Try to resolve the request, with a dedicated callback for the result.
            val e = loadCredentialsTask.exception
            // ResolvableApiException is a subclass of ApiException, so it must be tested first.
            // Otherwise the generic failure branch would swallow resolvable errors.
            if (e is ResolvableApiException) {
                try {
                    // Status code 4 (sign-in required) is left without resolution
                    if (e.statusCode != 4) {
                        viewAndEventTracking.setUserProperty(UserProperties.AUTH_WITH_SMARTLOCK, true)

                        // Registered before the resolution starts so the result has a receiver.
                        // The code 10 here must match the one passed to startResolutionForResult.
                        activity.registerActivityResultCallback(10, {
                            // On cancel or any other result code the callback is not invoked.
                            if (it.resultCode == Activity.RESULT_OK) {
                                val credential =
                                    it.data!!
                                        .getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                                credential?.let { credential ->
                                    invokeCallback(credential, true, callback)
                                }
                            }
                        }, true)
                        e.startResolutionForResult(activity, 10)
                    }
                } catch (exception: IntentSender.SendIntentException) {
                    Timber.e(
                        exception,
                        "Failed to send resolution for smartLock credential request."
                    )
                    // Empty strings tell the caller the request failed.
                    callback.invoke("", "", false)
                }

            } else if (e is ApiException) {
                Timber.e(e, "Unsuccessful credential request")
                callback.invoke("", "", false)
            }
        }
    }

    /**
     * Every outcome ends in exactly one callback call: directly, or later from the activity result
     * with code 11.
     */
    private inner class CredentialsSaveCompleteListener constructor(private val callback: (success: Boolean) -> Unit) :
        OnCompleteListener<Void> {

        override fun onComplete(saveCredentialsTask: Task<Void>) {
            if (saveCredentialsTask.isSuccessful) {
                viewAndEventTracking.setUserProperty(UserProperties.AUTH_WITH_SMARTLOCK, true)

                // Save was successful
                callback.invoke(true)
                return
            }

            val e = saveCredentialsTask.exception
            if (e is ResolvableApiException) {
                try {
                    // The property is set before the user has answered the save prompt.
                    viewAndEventTracking.setUserProperty(UserProperties.AUTH_WITH_SMARTLOCK, true)

                    // The code 11 must match the request code used when starting the resolution
                    // below.
                    activity.registerActivityResultCallback(11, {
                        if (it.resultCode == Activity.RESULT_OK) {
                            callback.invoke(true)
                        } else {
                            callback.invoke(false)
                        }
                    }, true)

                    e.startResolutionForResult(
                        activity,
                        11
                    )
                } catch (exception: IntentSender.SendIntentException) {
                    Timber.e(
                        exception,
                        "Failed to send resolution for smartLock credential save request."
                    )
                    callback.invoke(false)
                }
            } else {
                // Any other failure lands here, including one with no exception attached.
                Timber.e(e, "SmartLock save Failed.")
                callback.invoke(false)
            }
        }
    }
}
