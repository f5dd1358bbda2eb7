package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Context
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.penny.R
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs a call of the older backend off the main thread and hands its answer to a handler, whose
 * return value (or thrown error) reaches the subscriber on the main thread. A call that got no
 * answer at all (no connection) ends with a [MarsError] that carries the general error text.
 */
internal object MarsResponseHandler {

    fun <T, R> handle(call: Observable<Result<T>>, context: Context, handler: (Result<T>) -> R): Observable<R> =
        call.subscribeOn(Schedulers.io())
            .map { result ->
                if (result.isError) {
                    throw MarsError(context.getString(R.string.error_dialog_message), result.error())
                }
                handler(result)
            }
            .observeOn(AndroidSchedulers.mainThread())
}
