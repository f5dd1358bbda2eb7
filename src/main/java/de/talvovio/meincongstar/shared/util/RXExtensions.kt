package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R
import rx.Completable
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Extension function to be able to invoke the [CompositeSubscription.add] command fluently
 */
fun Subscription.addTo(compositeSubscription: CompositeSubscription) {
    compositeSubscription.add(this)
}

/**
 * Show error dialog for retrying failed Observable until it succeceds or the user cancels the dialog.
 *
 * @see rx.Observable.retryWhen
 */
fun <T> Observable<T>.askUserToRetryOnError(
    context: Context,
    allowRetry: (Throwable) -> Boolean = { true },
    message: (Throwable) -> String? = {context.getString(R.string.error_dialog_message)}
): Observable<T> =
        retryWhen { errors -> errors.flatMap { error -> errorOrRetryDialog(context, error, allowRetry, message) } }

/**
 * Logs the error and, if a retry is allowed, asks the user on the main thread whether to retry.
 * Emits an item to retry, or the error if the user declines or the dialog can't be shown.
 */
private fun errorOrRetryDialog(
    context: Context,
    error: Throwable,
    allowRetry: (Throwable) -> Boolean,
    message: (Throwable) -> String?
): Observable<Any?> {
    Timber.w(error)
    // Errors the caller won't retry skip the dialog and end the stream at once.
    if (!allowRetry(error)) {
        return Observable.error(error)
    }
    return Observable.unsafeCreate { subscriber ->
        Handler(Looper.getMainLooper()).post {
            try {
                val text = message(error) ?: context.getString(R.string.error_dialog_message)
                val builder = AppDialogBuilder(context)
                builder.setMessage(text)
                builder.setTitle(R.string.error_dialog_header)
                // Back press and outside taps can't dismiss it, so the user must choose a button
                // and retryWhen gets a signal.
                builder.setCancelable(false)
                builder.setNegativeButton(context.getString(R.string.dialog_negative)) { _ ->
                    if (!subscriber.isUnsubscribed) {
                        subscriber.onError(error)
                    }
                }
                builder.setPositiveButton(R.string.dialog_retry) { _ ->
                    if (!subscriber.isUnsubscribed) {
                        // Any item makes retryWhen resubscribe to the source; the null value
                        // itself is ignored.
                        subscriber.onNext(null)
                    }
                }
                builder.create().show()
            } catch (e: Exception) {
                // If the dialog can't be shown, the original error is passed on so the stream
                // doesn't wait forever.
                Timber.w(e, "Could not show dialog for retrying failed Observable")
                if (!subscriber.isUnsubscribed) {
                    subscriber.onError(error)
                }
            }
        }
    }
}


/**
 * See [onErrorResumeNext]
 */
fun <T> Observable<T>.onErrorComplete() = onErrorResumeNext(Observable.empty())

/**
 * Retries the Observable after a delay until the maximum count has been reached.
 *
 * @param maxRetries number of retries until an error is emitted to the Observable
 * @param delay time delay before each retry
 * @param unit time unit of the delay
 */
fun <T> Observable<T>.retryWithDelay(maxRetries: Int, delay: Long, unit: TimeUnit): Observable<T> = retryWhen { errors ->
    errors.successiveCount().flatMap { count ->
        when {
            // Once the error count exceeds maxRetries, the stream fails with this new exception,
            // not the original error.
            count > maxRetries -> Observable.error<Long>(Exception("too many failures"))
            else -> Observable.timer(delay, unit)
        }
    }
}

/**
 * Subscribe on io thread and observe on io thread. Exceptions won't be caught, but logged.
 */
fun Completable.subscribeInBackground(): Subscription = this
    .subscribeOn(Schedulers.io())
    .observeOn(Schedulers.io())

    .subscribe({}, { e -> Timber.w(e) })


/**
 * Subscribe on io thread and observe on io thread. Any exceptions won't be caught, but logged.
 */
fun <T> Observable<T>.subscribeInBackground(onNext: Action1<in T> = Action1 {}): Subscription = this
    .subscribeOn(Schedulers.io())
    .observeOn(Schedulers.io())

    .subscribe(onNext, { e -> Timber.w(e) })

/**
 * Count subsequent event.
 */
fun <T> Observable<T>.successiveCount(): Observable<Int> = compose(SuccessiveCount<T>())

/**
 * Convert this observable into a LiveData object.
 *
 * @param resubscribe if true, resubscribe with each active/inactive cycle
 */
fun <T> Observable<T>.toLiveData(resubscribe: Boolean): RXLiveData<T> = RXLiveData(this, resubscribe)
