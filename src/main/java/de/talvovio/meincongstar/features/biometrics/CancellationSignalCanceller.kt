/*
 * Cancels the wrapped signal whenever invoked, whatever throwable is passed.
 */
package de.talvovio.meincongstar.features.biometrics

import android.os.CancellationSignal

internal class CancellationSignalCanceller(private val canceller: CancellationSignal) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) = canceller.cancel()
}
