/*
 * Defines the user actions that the confirmation-code sheet sends to
 * ValidateOtpViewModel.handleEvent.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.validate

sealed class ValidateOtpAction {
    data class CodeChanged(val confirmationCode: String) : ValidateOtpAction()
    data object OnDoneClick : ValidateOtpAction()
    data object DismissError : ValidateOtpAction()
    data object RequestAnotherCode : ValidateOtpAction()
    data object NavigateUp : ValidateOtpAction()
}
