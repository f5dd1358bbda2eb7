/*
 * User actions from the confirmation-code screen, each routed through the view model's
 * handleAction; only CodeChanged carries data, the new input text.
 */
package de.talvovio.meincongstar.features.otp.validate

sealed class ConfirmationCodeAction {
    object Back : ConfirmationCodeAction()
    data class CodeChanged(val confirmationCode: String) : ConfirmationCodeAction()
    object RetryRequest : ConfirmationCodeAction()
    /** The continue button: the code entered is checked. */
    object Proceed : ConfirmationCodeAction()
    object Dismiss : ConfirmationCodeAction()
    object ContactSupport : ConfirmationCodeAction()
}
