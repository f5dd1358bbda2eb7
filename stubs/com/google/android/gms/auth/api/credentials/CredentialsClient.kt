// Stand-in for the Credentials API of Google Play services auth (play-services-auth), which no
// registry serves: only the members the app calls.
package com.google.android.gms.auth.api.credentials

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The device's store of sign-in data. Here it keeps the saved password credentials for as long as
 * the app runs; asking when none is saved fails with "sign-in required".
 */
class CredentialsClient internal constructor() {

    private val saved = LinkedHashMap<String, Credential>()

    @Synchronized
    fun request(request: CredentialRequest): Task<CredentialRequestResponse> {
        val credential = saved.values.lastOrNull { it.password != null }
        return if (request.isPasswordLoginSupported && credential != null) Tasks.forResult(CredentialRequestResponse(credential))
        else Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
    }

    @Synchronized
    fun save(credential: Credential): Task<Void> {
        saved[credential.id] = credential
        return Tasks.forResult(null)
    }

    @Synchronized
    fun delete(credential: Credential): Task<Void> {
        saved.remove(credential.id)
        return Tasks.forResult(null)
    }
}
