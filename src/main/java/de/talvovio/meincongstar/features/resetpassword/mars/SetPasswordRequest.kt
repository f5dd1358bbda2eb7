package de.talvovio.meincongstar.features.resetpassword.mars

/**
 * Body of POST v12/setpassword: the new password for the number whose confirmation code was
 * accepted, with that code.
 */
data class SetPasswordRequest(
        val msisdn: String?,
        val confirmationCode: String?,
        val password: String
)
