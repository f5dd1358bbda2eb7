package obfuscated

import java.util.concurrent.CancellationException

/**
 * Waits for the result of a shared remote call.
 */
abstract class RunningCallObserver<T> {
    abstract fun resume(result: CallResult<T>)

    abstract fun cancel(e: CancellationException)
}
