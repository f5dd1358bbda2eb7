// Stand-in for the Smart Lock credentials client of play-services-auth (see Credential.kt). This
// device has no Google account store: a request always answers that no credential is saved
// (SIGN_IN_REQUIRED), and saving is refused the same way, so the app goes on with its own login;
// deleting finds nothing to remove and succeeds.
package com.google.android.gms.auth.api.credentials

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CredentialsClient {

    fun request(request: CredentialRequest): Task<CredentialRequestResponse> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    fun save(credential: Credential): Task<Void> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    fun delete(credential: Credential): Task<Void> = Tasks.forResult(null)
}
