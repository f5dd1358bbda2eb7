package de.talvovio.meincongstar.features.reauthentication

import de.talvovio.meincongstar.features.main.BaseActivity

/**
 * The older re-authentication screen as its [ReauthenticationPresenter] drives it.
 */
interface ReauthenticationView {
    fun showPasswordError()
    fun showErrorDialog()
    fun showProgress(shouldShow: Boolean)
    fun getBaseActivity(): BaseActivity
}
