package de.talvovio.meincongstar.features.activatesim.createlogin

/**
 * The errors of the credential check (POST v12/credentials/validate) that belong to the user name
 * or to the password field, by the backend's error code.
 */
enum class ValidateCredentialsError(val code: String) {
    USERNAME_ALREADY_TAKEN("630"),
    USERNAME_INVALID("631"),
    PASSWORD_INVALID("632"),
    PASSWORD_CONTAINS_USERNAME("633");

    companion object {
        val usernameErrors = setOf(USERNAME_ALREADY_TAKEN, USERNAME_INVALID)
        val passwordErrors = setOf(PASSWORD_INVALID, PASSWORD_CONTAINS_USERNAME)

        /** The error with this backend code; null for any other code. */
        fun fromCode(code: String?): ValidateCredentialsError? = values().firstOrNull { it.code == code }
    }
}
