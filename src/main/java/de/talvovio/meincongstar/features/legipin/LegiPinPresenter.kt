package de.talvovio.meincongstar.features.legipin

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.models.oauth.ReauthenticationFailedException
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.legipin.mars.LegiPinRequest
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import javax.inject.Inject
import retrofit2.Response
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Loads the customer's legitimation PIN (GET v12/legipin) for the [LegiPinActivity] and saves a
 * new one (POST v12/legipin). Editing stays locked while the backend locks the contact data.
 */
class LegiPinPresenter @Inject constructor(
    private val marsService: MarsService,
    private val customerModel: CustomerModel
) {

    private var view: LegiPinActivity? = null
    private var subscription: Subscription? = null

    /** The PIN of a save that failed on the way (no answer), sent again on [retrySave]. */
    private var unsentPin: String? = null

    fun attach(view: LegiPinActivity) {
        this.view = view
        load()
    }

    fun detach() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    private fun load() {
        view?.showProgress(true)
        subscription?.unsubscribe()
        subscription = marsService.legiPin()
            .subscribeOn(Schedulers.io())
            .map { result -> bodyOf(result) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view?.run {
                    showProgress(false)
                    val locked = customerModel.getCustomer()?.isContactDataLocked() ?: false
                    setLocked(locked)
                    setAttentionVisible(locked)
                    showPin(response?.legiPin)
                    setInputVisible(false)
                    setContainerVisible(true)
                }
            }, { error ->
                Timber.e(error, "could not load the legitimation PIN")
                view?.run {
                    showProgress(false)
                    if (error !is ReauthenticationFailedException) showGenericError()
                }
            })
    }

    /**
     * A refused PIN (400 with the backend's text) is shown at the input, another refusal in the
     * save-failed dialog; a save without an answer can be sent again.
     */
    fun changePin(newPin: String) {
        view?.showProgress(true)
        subscription?.unsubscribe()
        subscription = marsService.legiPin(LegiPinRequest(newPin))
            .subscribeOn(Schedulers.io())
            .map { result -> bodyOf(result) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                unsentPin = null
                view?.run {
                    showProgress(false)
                    setInEditMode(false)
                    setInputVisible(false)
                    // Compares the PIN shown so far, so it runs before the new one is shown.
                    showPinChangeSuccess()
                    showPin(newPin)
                    setContainerVisible(true)
                }
            }, { error ->
                Timber.e(error, "could not save the legitimation PIN")
                view?.showProgress(false)
                when {
                    error is ReauthenticationFailedException -> unsentPin = null
                    error is IOException -> {
                        unsentPin = newPin
                        view?.showGenericError()
                    }
                    error is RefusedPinError && error.code == 400 && error.text != null -> {
                        unsentPin = null
                        view?.showValidationError(error.text)
                    }
                    else -> {
                        unsentPin = null
                        view?.showSaveFailedDialog()
                    }
                }
            })
    }

    /** Sends the PIN of a save without an answer again, otherwise loads the current PIN. */
    fun retrySave() {
        unsentPin?.let { changePin(it) } ?: load()
    }

    private fun <T> bodyOf(result: Result<T>): T? {
        if (result.isError) throw result.error()!!
        val response = result.response()!!
        if (!response.isSuccessful) throw refusal(response)
        return response.body()
    }

    private fun refusal(response: Response<*>): Throwable {
        val error = try {
            response.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        return RefusedPinError(response.code(), error?.errorText)
    }

    /** The backend's refusal: the HTTP status and its error text, if it sent one. */
    private class RefusedPinError(val code: Int, val text: String?) : Exception("HTTP $code $text")
}
