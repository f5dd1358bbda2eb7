/*
 * Credential-creation exception whose type is always the fixed quota-exceeded error string defined
 * in its companion.
 */
package obfuscated

import androidx.credentials.exceptions.CreateCredentialException

class CreateCredentialQuotaExceededException :
    CreateCredentialException(
        TYPE_QUOTA_EXCEEDED_ERROR,
    ) {
    companion object {
        const val TYPE_QUOTA_EXCEEDED_ERROR: String =
            "androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR"
    }
}
