// Stand-in for the Credentials API of Google Play services auth (play-services-auth), which no
// registry serves: only the members the app calls.
package com.google.android.gms.auth.api.credentials

/**
 * What kind of stored sign-in data an app asks for.
 */
class CredentialRequest(val isPasswordLoginSupported: Boolean) {

    class Builder {
        private var passwordLoginSupported = false

        fun setPasswordLoginSupported(supported: Boolean) = apply { passwordLoginSupported = supported }

        fun build() = CredentialRequest(passwordLoginSupported)
    }
}
