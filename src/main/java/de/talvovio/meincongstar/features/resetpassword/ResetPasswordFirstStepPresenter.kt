package de.talvovio.meincongstar.features.resetpassword

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeRequest
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeResponse
import de.talvovio.meincongstar.shared.network.MarsService
import javax.inject.Inject
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * First step of the password reset: asks the backend to send a confirmation code by SMS to the
 * given number (v12/requestconfirmationcode).
 */
class ResetPasswordFirstStepPresenter @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore
) {

    private var view: ResetPasswordFirstStepView? = null
    private var request: Subscription? = null

    /**
     * A user who logged in with his number before finds it filled in.
     */
    fun start(view: ResetPasswordFirstStepView) {
        this.view = view
        systemDataStore.getUserName()
            ?.takeIf { it.trim().all { char -> char.isDigit() || char == ' ' } }
            ?.let { MSISDN.asUnformattedPhoneNumber(it) }
            ?.let { view.prefillMsisdn(it) }
    }

    fun detachView() {
        request?.unsubscribe()
        request = null
        view = null
    }

    fun requestConfirmationCode(msisdn: String) {
        request?.unsubscribe()
        view?.showProgress(true)
        request = marsService.requestConfirmationCode(ConfirmationCodeRequest(msisdn))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { onFailure(it) })
    }

    /**
     * A refused number (e.g. unknown or not allowed) is shown at the field with the backend's
     * text; anything else as the error dialog.
     */
    private fun onResult(result: Result<ConfirmationCodeResponse>) {
        view?.showProgress(false)
        val response = result.response()
        when {
            result.isError -> onFailure(result.error())
            response!!.isSuccessful -> view?.navigateToSecondStep()
            else -> {
                val text = response.standardError()?.errorText
                if (response.code() in 400..499 && text != null) view?.showValidationError(text)
                else view?.showErrorDialog()
            }
        }
    }

    private fun onFailure(error: Throwable?) {
        Timber.w(error, "Requesting a confirmation code failed")
        view?.showProgress(false)
        view?.showErrorDialog()
    }
}
