/*
 * Callbacks the ChangePasswordPresenter drives: it routes each backend answer to a field error, a
 * general error, a plain message or the retry dialog, and toggles setPending around every request.
 */
package de.talvovio.meincongstar.features.changepassword

import de.talvovio.meincongstar.features.main.BaseActivity

/**
 * What the [ChangePasswordPresenter] asks of the older change-password screen.
 */
interface ChangePasswordView {
    fun onChangeSuccess()
    fun showOldPasswordError(message: String)
    fun showNewPasswordError(message: String)
    fun clearOldPassword()
    fun showUsername(username: String)
    fun hideUsername()
    fun showErrorDialog()
    fun showGeneralError(message: String)
    fun showErrorMessage(message: String)
    fun showError(shouldShow: Boolean, message: String?)
    fun setPending(pending: Boolean)
    /**
     * The presenter passes true when a user name is stored.
     */
    fun trackTapChangePassword(safeUsername: Boolean)
    fun asBaseActivity(): BaseActivity
}
