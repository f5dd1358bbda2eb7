/*
 * Sealed set of password-reset screen events: input changes, dismissing an error message, and
 * choosing email or confirmation-code reset.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.Context

sealed class ResetPasswordAction {
    data class OnMsisdnInput(val msisdn: String) : ResetPasswordAction()
    data class OnCustomerNumberInput(val customerNumber: String) : ResetPasswordAction()

    data object ResetErrorDialogMessage : ResetPasswordAction()

    /**
     * The only action that carries an Android Context along with the event.
     */
    data class ClickResetPasswordViaEmail(val context: Context) : ResetPasswordAction()
    data object ClickResetPasswordViaConfirmationCode : ResetPasswordAction()
}
