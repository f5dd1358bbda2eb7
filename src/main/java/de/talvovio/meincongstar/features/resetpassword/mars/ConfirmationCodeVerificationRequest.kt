/*
 * Pairs a phone number with the confirmation code to be checked.
 */
package de.talvovio.meincongstar.features.resetpassword.mars

data class ConfirmationCodeVerificationRequest(
        val msisdn: String?,
        val confirmationCode: String?
)
