package de.talvovio.meincongstar.features.changepassword

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordError
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordRequest
import de.talvovio.meincongstar.features.changepassword.mars.ChangePasswordResponse
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Changes the password of the logged-in user (v12/changepassword) for the older screen: shows the
 * user name, sends old and new password and puts each answer of the backend where it belongs, on
 * the old or the new password field, as a general error or as the retry dialog.
 */
class ChangePasswordPresenter @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore
) {

    private var view: ChangePasswordView? = null
    private var request: Subscription? = null

    fun attach(view: ChangePasswordView) {
        this.view = view
        val username = systemDataStore.getUserName()
        if (username.isNullOrEmpty()) view.hideUsername() else view.showUsername(username)
        view.setPending(hasPendingRequest())
    }

    /**
     * The screen is gone: a running request is dropped with it.
     */
    fun detach() {
        request?.unsubscribe()
        request = null
        view = null
    }

    fun hasPendingRequest(): Boolean = request?.isUnsubscribed == false

    fun changePassword(oldPassword: String, newPassword: String) {
        if (hasPendingRequest()) return
        view?.trackTapChangePassword(!systemDataStore.getUserName().isNullOrEmpty())
        view?.setPending(true)
        request = marsService.changePassword(UUID.randomUUID().toString(), ChangePasswordRequest(oldPassword, newPassword))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onResult(result) }, { error -> onFailure(error) })
    }

    private fun onResult(result: Result<ChangePasswordResponse>) {
        request = null
        view?.setPending(false)
        val response = result.response()
        when {
            result.isError -> onFailure(result.error())
            response != null && response.isSuccessful -> view?.onChangeSuccess()
            else -> {
                val error = response?.errorBody()?.let { body ->
                    try {
                        Gson().fromJson(body.charStream(), StandardErrorResponse::class.java)
                    } catch (e: JsonParseException) {
                        Timber.w(e, "Change password: invalid error response")
                        null
                    } catch (e: IOException) {
                        Timber.w(e, "Change password: unreadable error response")
                        null
                    }
                }
                val text = error?.errorText
                if (text == null) view?.showErrorDialog() else showError(error.errorCode, text)
            }
        }
    }

    private fun onFailure(error: Throwable?) {
        Timber.w(error, "Change password failed")
        request = null
        view?.setPending(false)
        view?.showErrorDialog()
    }

    /**
     * Rejections of the new password go to its field, a wrong old password to the old one;
     * blocked logins and too many attempts are general errors, technical ones a plain message.
     */
    private fun showError(errorCode: String, text: String) {
        val view = view ?: return
        when (ChangePasswordError.values().find { it.errorCode == errorCode }) {
            ChangePasswordError.PWD_EQUAL_CUSTOMER_NAME,
            ChangePasswordError.PWD_NOT_STRONG_ENOUGH,
            ChangePasswordError.PWD_EQUAL_OLD_PWD,
            ChangePasswordError.PWD_TOO_SHORT,
            ChangePasswordError.PWD_TOO_LONG,
            ChangePasswordError.PWD_EMPTY,
            ChangePasswordError.PWD_HAS_ILLEGAL_CHARACTERS -> view.showNewPasswordError(text)
            ChangePasswordError.CURRENT_PWD_INVALID -> view.showOldPasswordError(text)
            ChangePasswordError.MULTIPLE_WRONG_PWD,
            ChangePasswordError.LOGIN_DEACTIVATED -> {
                view.clearOldPassword()
                view.showGeneralError(text)
            }
            else -> view.showErrorMessage(text)
        }
    }
}
