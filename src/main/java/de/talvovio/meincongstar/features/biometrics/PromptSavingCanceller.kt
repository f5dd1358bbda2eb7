/*
 * Cancels the wrapped signal whenever invoked, ignoring the given throwable.
 */
package de.talvovio.meincongstar.features.biometrics

import android.os.CancellationSignal

internal class PromptSavingCanceller(private val canceller: CancellationSignal) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) = canceller.cancel()
}
