package de.talvovio.meincongstar.features.reauthentication

import android.app.Activity
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.oauth.OauthError
import de.talvovio.meincongstar.features.login.LoginType
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Confirms the logged-in user's password for the older screen (the same revalidation as the
 * current screen's [ReauthenticationViewModel]): a wrong password shows at the field, another
 * failure asks to retry; success or cancel answers the calls waiting for it through the
 * [AuthRepository]'s auth events and closes the screen.
 */
class ReauthenticationPresenter @Inject constructor(
    private val authRepository: AuthRepository,
) {

    private var view: ReauthenticationView? = null
    private val scope = MainScope()
    private var request: Job? = null
    private var lastPassword: String? = null
    private var lastLoginType = LoginType.CLASSIC

    fun attachView(view: ReauthenticationView) {
        this.view = view
    }

    fun login(password: String?, loginType: LoginType) {
        if (request?.isActive == true) return
        lastPassword = password
        lastLoginType = loginType
        view?.showProgress(true)
        request = scope.launch {
            try {
                authRepository.revalidate(password.orEmpty())
                view?.showProgress(false)
                authRepository.authEvents.tryEmit(true)
                view?.getBaseActivity()?.run {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } catch (error: OauthError) {
                view?.showProgress(false)
                if (error.message == "wrong_credentials") view?.showPasswordError() else view?.showErrorDialog()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Timber.e(error, "Revalidate Password failed")
                view?.showProgress(false)
                view?.showErrorDialog()
            }
        }
    }

    fun retry() {
        login(lastPassword, lastLoginType)
    }

    /** The user leaves without confirming: the waiting calls give up. */
    fun cancel() {
        request?.cancel()
        authRepository.authEvents.tryEmit(false)
    }

    fun destroy() {
        scope.cancel()
        view = null
    }
}
