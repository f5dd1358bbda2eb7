package de.talvovio.meincongstar.shared.util

import rx.Observable

/**
 * Replaces each item of a stream by its running number: 1 for the first, 2 for the second, ...
 */
class SuccessiveCount<T> : Observable.Transformer<T, Int> {
    override fun call(source: Observable<T>): Observable<Int> =
        source.scan(0) { count, _ -> count + 1 }.skip(1)
}
