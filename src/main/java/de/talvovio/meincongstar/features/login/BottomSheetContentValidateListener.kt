/*
 * Translates actions from the OTP validation sheet into login actions and forwards them to the
 * login event handler.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.features.otp.bottomsheet.validate.ValidateOtpAction

internal class BottomSheetContentValidateListener(
    private val onEvent: Function1<LoginAction, Unit>
) : Function1<ValidateOtpAction, Unit> {

    override fun invoke(otpAction: ValidateOtpAction) {
        // CodeChanged passes its confirmation code on, and any other action subtype falls through
        // to else and is dropped.
        when (otpAction) {
            is ValidateOtpAction.CodeChanged -> onEvent(LoginAction.CodeChanged(otpAction.confirmationCode))
            is ValidateOtpAction.RequestAnotherCode -> onEvent(LoginAction.RequestResendCode)
            is ValidateOtpAction.DismissError -> onEvent(LoginAction.DismissError)
            else -> Unit
        }
    }
}
