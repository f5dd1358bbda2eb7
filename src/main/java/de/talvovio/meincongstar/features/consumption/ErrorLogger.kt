/*
 * An Rx error callback that logs the throwable through Timber, and its shared INSTANCE handles
 * errors in consumption subscriptions.
 */
package de.talvovio.meincongstar.features.consumption

import timber.log.Timber

internal class ErrorLogger: rx.functions.Action1<Throwable> {
    override fun call(t: Throwable?) {
        Timber.e(t, "Consumption couldn't be load")
    }

    companion object {
        val INSTANCE = ErrorLogger()
    }
}
