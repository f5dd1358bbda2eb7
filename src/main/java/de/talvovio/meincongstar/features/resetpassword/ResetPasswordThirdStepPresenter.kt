package de.talvovio.meincongstar.features.resetpassword

import android.app.Activity
import androidx.core.app.TaskStackBuilder
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.features.resetpassword.mars.SetPasswordRequest
import de.talvovio.meincongstar.features.resetpassword.mars.SetPasswordResponse
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.penny.R
import javax.inject.Inject
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Last step of the password reset: sets the new password (v12/setpassword) and then logs the user
 * in with it, on to his contract's overview or to the contract list, as a login does.
 */
class ResetPasswordThirdStepPresenter @Inject constructor(
    private val marsService: MarsService,
    private val authModel: AuthModel,
    private val contractModel: ContractModel,
    private val customerModel: CustomerModel
) {

    private var view: ResetPasswordThirdStepView? = null
    private var request: Subscription? = null

    /** The login the new password belongs to, as the backend named it. */
    private var userName: String? = null

    fun attachView(view: ResetPasswordThirdStepView) {
        this.view = view
    }

    fun detachView() {
        request?.unsubscribe()
        request = null
        view = null
    }

    fun submitNewPassword(activity: Activity, msisdn: String?, confirmationCode: String?, password: String) {
        request?.unsubscribe()
        view?.showProgress(true)
        request = marsService.setPassword(SetPasswordRequest(msisdn, confirmationCode, password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onPasswordSet(activity, it) }, { onFailure(activity, it) })
    }

    /**
     * A refused password is shown at the field; a code that is no longer valid sends the user back
     * to the first step; anything else is a plain error.
     */
    private fun onPasswordSet(activity: Activity, result: Result<SetPasswordResponse>) {
        view?.showProgress(false)
        val response = result.response()
        when {
            result.isError -> onFailure(activity, result.error())
            response!!.isSuccessful -> {
                userName = response.body()?.userName
                view?.showSuccessDialog()
            }
            else -> {
                val text = response.standardError()?.errorText
                when {
                    text == null -> view?.showError(activity.getString(R.string.error_dialog_message), false)
                    response.code() == 400 -> view?.showFieldError(text)
                    response.code() in 401..499 -> view?.showError(text, true)
                    else -> view?.showError(text, false)
                }
            }
        }
    }

    private fun onFailure(activity: Activity, error: Throwable?) {
        Timber.w(error, "Setting the new password failed")
        view?.showProgress(false)
        view?.showError(activity.getString(R.string.error_dialog_message), false)
    }

    /**
     * Logs in with the new password. With a single administrable contract its overview opens,
     * otherwise the contract list; a failed login leaves the user at the login screen.
     */
    fun loginWithNewPassword(activity: Activity, msisdn: String?, password: String) {
        val user = userName ?: msisdn
        if (user.isNullOrEmpty()) {
            view?.logoutToLogin()
            return
        }
        view?.showProgress(true)
        request?.unsubscribe()
        request = authModel.login(user, password)
            .andThen(rx.Completable.fromAction { contractModel.reload() })
            .andThen(rx.Completable.defer { contractModel.refreshObservable })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoggedIn(activity) }, { error ->
                Timber.w(error, "Login with the new password failed")
                view?.showProgress(false)
                view?.logoutToLogin()
            })
    }

    private fun onLoggedIn(activity: Activity) {
        val summaries = contractModel.contractSummaries()
        val selectable = summaries.filter { it.isAdministrable }
        if (selectable.size == 1 && summaries.size == 1) {
            request = customerModel.changeContract(selectable.first())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.showProgress(false)
                    view?.buildDashboardTaskStack(TaskStackBuilder.create(activity))
                }, {
                    view?.showProgress(false)
                    view?.buildLoginTaskStack(TaskStackBuilder.create(activity))
                })
        } else {
            view?.showProgress(false)
            view?.buildLoginTaskStack(TaskStackBuilder.create(activity))
        }
    }
}
