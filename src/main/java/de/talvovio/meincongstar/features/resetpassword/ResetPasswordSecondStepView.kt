package de.talvovio.meincongstar.features.resetpassword

/**
 * What the [ResetPasswordSecondStepPresenter] asks of the second step of the password reset.
 */
interface ResetPasswordSecondStepView {
    fun fillConfirmationCode(code: String, fromClipboard: Boolean)
    fun showConfirmationError(message: String)
    fun showProgress(shouldShow: Boolean)
    fun showErrorDialog(message: String, finishOnDismiss: Boolean)
    fun navigateToThirdStep()
}
