// Stand-in for the Smart Lock credential request of play-services-auth (see Credential.kt).
package com.google.android.gms.auth.api.credentials

class CredentialRequest private constructor(val isPasswordLoginSupported: Boolean) {

    class Builder {
        private var passwordLoginSupported = false

        fun setPasswordLoginSupported(supported: Boolean) = apply { passwordLoginSupported = supported }

        fun build() = CredentialRequest(passwordLoginSupported)
    }
}
