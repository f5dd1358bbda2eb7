package de.talvovio.meincongstar.features.resetpassword

/**
 * What the [ResetPasswordFirstStepPresenter] asks of the first step of the password reset.
 */
interface ResetPasswordFirstStepView {
    fun showProgress(shouldShow: Boolean)
    fun prefillMsisdn(msisdn: String)
    fun showValidationError(message: String)
    fun showErrorDialog()
    fun navigateToSecondStep()
}
