/*
 * Error type that passes TYPE_DATA_ERROR to its PublicKeyCredentialType superclass constructor.
 */
package obfuscated

import androidx.credentials.exceptions.domerrors.DomError as PublicKeyCredentialType

class CredentialDataErrorType : PublicKeyCredentialType(TYPE_DATA_ERROR) {

    companion object {
        internal const val TYPE_DATA_ERROR = "androidx.credentials.TYPE_DATA_ERROR"
    }
}
