package de.talvovio.meincongstar.features.resetpassword

import androidx.core.app.TaskStackBuilder

/**
 * What the [ResetPasswordThirdStepPresenter] asks of the last step of the password reset.
 */
interface ResetPasswordThirdStepView {
    fun showSuccessDialog()
    fun showProgress(shouldShow: Boolean)
    fun showError(message: String, restartFromStep1: Boolean)
    fun showFieldError(message: String)
    fun logoutToLogin()
    fun getHostActivity(): ResetPasswordThirdStepActivity
    fun buildLoginTaskStack(taskStackBuilder: TaskStackBuilder)
    fun buildDashboardTaskStack(taskStackBuilder: TaskStackBuilder)
}
