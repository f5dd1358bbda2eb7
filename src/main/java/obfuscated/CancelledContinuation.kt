/*
 * Records a continuation's cancellation as an exceptional completion, substituting a
 * CancellationException naming the continuation when no cause is given.
 */
package obfuscated

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation

@Suppress("LeakingThis")
internal class CancelledContinuation(
    continuation: Continuation<*>,
    cause: Throwable?,
    handled: Boolean
) : CompletedExceptionally(cause ?: CancellationException("Continuation $continuation was cancelled normally"), handled) {

    /**
     * Must remain a volatile Int named _resumed, because resumedUpdater locates the field by that
     * name through reflection.
     */
    @Volatile
    private var _resumed = 0

    internal companion object {
        // Atomic access to the _resumed field
        private val resumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation::class.java, "_resumed")
    }
}
