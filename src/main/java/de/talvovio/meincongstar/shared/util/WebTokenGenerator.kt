/*
 * Turns a target url into a redirect url through webTokenModel and opens it through externalUrls
 * for the calling activity. fetchRedirectUrl builds the request stream. It shows a non-cancelable
 * loading dialog on subscription and dismisses it when the stream terminates or is unsubscribed,
 * both through the main looper. continueInWebCSC subscribes to that stream and relays its result
 * or error through two SingleLiveEvents observed with the activity as lifecycle owner, so the
 * success and error callbacks run on the main thread in step with the activity's lifecycle.
 */
package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.model.WebTokenModel
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.util.mars.WebToken
import de.talvovio.penny.R
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import javax.inject.Inject
import timber.log.Timber

class WebTokenGenerator @Inject constructor(private val webTokenModel: WebTokenModel, private val externalUrls: ExternalUrls) {
    /**
     * Redirects the user to this url.
     *
     * @param url The url to redirect the user to
     */
    fun continueInWebCSC(activity: BaseActivity, url: String, fallbackUrl: String?, successAction: () -> kotlin.Unit = {}, errorAction: (Throwable) -> kotlin.Unit = {}) {
        // Fresh events are made for each call, so each call's observers only see that call's
        // result or error.
        val errorEvent = SingleLiveEvent<Throwable>()
        val tokenEvent = SingleLiveEvent<String>()

        errorEvent.observe(activity, ErrorObserver(errorAction))
        tokenEvent.observe(activity, Observer<String> { token: String ->
            externalUrls.openUrl(activity, token, fallbackUrl)
            successAction()
        })

        // doOnError hands the failure to errorEvent, and onErrorComplete then ends the stream
        // quietly; subscribe gets only an onNext action, so in RxJava 1 an unhandled error would
        // otherwise throw OnErrorNotImplementedException.
        fetchRedirectUrl(activity, url)
                .doOnError(ErrorForwarder(errorEvent))
                .onErrorComplete()
                .subscribe(TokenForwarder(tokenEvent))
    }

    private class ErrorForwarder(private val errorEvent: SingleLiveEvent<Throwable>) : Action1<Throwable> {
        override fun call(e: Throwable) {
            // postValue may be called from the stream's thread and delivers to observers on the
            // main thread.
            errorEvent.postValue(e)
        }

    }

    private class TokenForwarder(private val tokenEvent: SingleLiveEvent<String>) : Action1<String> {
        override fun call(s: String) {
            tokenEvent.postValue(s)
        }

    }

    private class ErrorObserver(private val errorAction: (Throwable) -> kotlin.Unit) : Observer<Throwable> {
        override fun onChanged(e: Throwable) {
            errorAction(e)
        }

    }

    fun fetchRedirectUrl(context: Context, url: String): Observable<String> {
        val progressDialog = LoadingDialog(context)
        // Not cancelable, so the user cannot close it while the request runs; only
        // hideProgressDialog removes it.
        progressDialog.setMessage(context.getString(R.string.progress_dialog_message))
        progressDialog.setCancelable(false)
        val observable = webTokenModel.generateWebToken(url)
                .map { result: Result<WebToken> -> parseWebToken(result) }
                .doOnSubscribe(ShowDialogAction(progressDialog))
                .doOnTerminate { hideProgressDialog(progressDialog) }
                .doOnUnsubscribe { hideProgressDialog(progressDialog) }
        return observable.askUserToRetryOnError(context)
    }

    /**
     * The dismissal is wired to two stream events. It is posted to the main looper like the
     * showing, so it comes after it even when the answer arrives before the dialog was shown.
     */
    private fun hideProgressDialog(progressDialog: LoadingDialog) {
        Handler(Looper.getMainLooper()).post {
            // Both stream events post a dismissal, so the second one finds the dialog hidden and
            // does nothing.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * A failed call rethrows result.error() and an unsuccessful response fails with its HTTP
     * status; a successful one without a body throws MarsError; otherwise the body's redirectURL
     * is returned.
     */
    private fun parseWebToken(result: Result<WebToken>): String {
        // No response means the call failed before any reply, and its error is rethrown.
        val response = result.response() ?: throw result.error()!!
        if (!response.isSuccessful) {
            Timber.i("Problem with continuing in CSC (not successful with ${result.error()}).")
            throw result.error() ?: retrofit2.HttpException(response)
        }

        val body: WebToken = result.response()!!.body()
                ?: throw MarsError("Missing HTTP body for successful web token response")

        return body.redirectURL
    }

    private class ShowDialogAction(private val progressDialog: LoadingDialog) : Action0 {
        override fun call() {
            // Posted because the subscription can happen off the main thread, where the dialog
            // must not be touched.
            Handler(Looper.getMainLooper()).post {
                progressDialog.show()
            }
        }

    }
}
