// Stand-in for the Smart Lock credentials client of play-services-auth (see Credential.kt). Smart
// Lock answers from the phone's password manager (stubs/phone/PasswordManager.kt): a request gets
// the password saved last, or the answer that none is saved (SIGN_IN_REQUIRED); saving keeps the
// credential there and deleting removes it.
package com.google.android.gms.auth.api.credentials

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import phone.PasswordManager

class CredentialsClient {

    fun request(request: CredentialRequest): Task<CredentialRequestResponse> =
        PasswordManager.passwords().lastOrNull()
            ?.let { Tasks.forResult(CredentialRequestResponse(Credential.Builder(it.id).setName(it.id).setPassword(it.password).build())) }
            ?: Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    fun save(credential: Credential): Task<Void> {
        PasswordManager.save(credential.id, credential.password.orEmpty())
        return Tasks.forResult(null)
    }

    fun delete(credential: Credential): Task<Void> {
        PasswordManager.delete(credential.id)
        return Tasks.forResult(null)
    }
}
