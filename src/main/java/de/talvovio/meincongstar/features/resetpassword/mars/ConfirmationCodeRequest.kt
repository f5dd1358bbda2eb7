/*
 * Carries the phone number for which a confirmation code is requested.
 */
package de.talvovio.meincongstar.features.resetpassword.mars

data class ConfirmationCodeRequest(val msisdn: String?)
