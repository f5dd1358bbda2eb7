/*
 * Lists the three user actions the OTP request sheet sends to its view model's handleEvent.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.request

sealed class RequestOtpAction {
    data object RequestOtp : RequestOtpAction()
    data object NavigateToDirectlyValidation : RequestOtpAction()
    data object OnErrorOkClick : RequestOtpAction()
}
