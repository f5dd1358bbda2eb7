package de.talvovio.meincongstar.features.resetpassword

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeVerificationRequest
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeVerificationResponse
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.penny.R
import javax.inject.Inject
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Second step of the password reset: checks the confirmation code from the SMS
 * (v12/validateconfirmationcode). A code the user copied from the SMS is taken from the clipboard.
 */
class ResetPasswordSecondStepPresenter @Inject constructor(
    private val marsService: MarsService,
    private val context: Context
) {

    private var view: ResetPasswordSecondStepView? = null
    private var request: Subscription? = null

    /** The code last taken from the clipboard, so the same copy is not submitted twice. */
    private var lastClipboardCode: String? = null

    fun attachView(view: ResetPasswordSecondStepView) {
        this.view = view
    }

    fun detachView() {
        request?.unsubscribe()
        request = null
        view = null
    }

    /**
     * A code on the clipboard (the digits of the copied text, if it holds nothing else) is filled
     * in as read from there.
     */
    fun lookUpConfirmationCode() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.trim()
        if (text != null && CODE_PATTERN.matches(text) && text.toString() != lastClipboardCode) {
            lastClipboardCode = text.toString()
            view?.fillConfirmationCode(text.toString(), true)
        }
    }

    fun verifyConfirmationCode(activity: Activity, msisdn: String?, confirmationCode: String) {
        request?.unsubscribe()
        view?.showProgress(true)
        request = marsService.validateConfirmationCode(ConfirmationCodeVerificationRequest(msisdn, confirmationCode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(activity, it) }, { onFailure(activity, it) })
    }

    /**
     * A wrong code is shown at the field; a refusal of the backend (e.g. too many attempts) ends
     * this step with its text, as the user has to start over.
     */
    private fun onResult(activity: Activity, result: Result<ConfirmationCodeVerificationResponse>) {
        view?.showProgress(false)
        val response = result.response()
        when {
            result.isError -> onFailure(activity, result.error())
            response!!.isSuccessful && response.body()?.valid == true -> view?.navigateToThirdStep()
            response.isSuccessful ->
                view?.showConfirmationError(activity.getString(R.string.reset_password_step_2_invalid_code))
            else -> {
                val text = response.standardError()?.errorText
                if (text != null && response.code() in 400..499) view?.showErrorDialog(text, true)
                else view?.showErrorDialog(activity.getString(R.string.error_dialog_message), false)
            }
        }
    }

    private fun onFailure(activity: Activity, error: Throwable?) {
        Timber.w(error, "Validating the confirmation code failed")
        view?.showProgress(false)
        view?.showErrorDialog(activity.getString(R.string.error_dialog_message), false)
    }

    companion object {
        private val CODE_PATTERN = Regex("\\d{4,8}")
    }
}
