/*
 * Reports whether a code was valid; defaults to false but may be null.
 */
package de.talvovio.meincongstar.features.resetpassword.mars

data class ConfirmationCodeVerificationResponse(
        val valid: Boolean? = false
)
