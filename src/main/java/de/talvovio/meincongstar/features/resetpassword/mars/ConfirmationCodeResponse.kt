/*
 * Holds the optional message returned after requesting a confirmation code.
 */
package de.talvovio.meincongstar.features.resetpassword.mars

data class ConfirmationCodeResponse(val message: String?)
