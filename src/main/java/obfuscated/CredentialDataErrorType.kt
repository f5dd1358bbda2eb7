package obfuscated

/**
 * Credential type fixed to the data-error type string declared below.
 */
class CredentialDataErrorType : PublicKeyCredentialType(TYPE_DATA_ERROR) {

    companion object {
        internal const val TYPE_DATA_ERROR = "androidx.credentials.TYPE_DATA_ERROR"
    }
}
