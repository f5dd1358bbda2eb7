/*
 * Disposable handle wrapping a scheduled future; disposing cancels it without interrupting a task
 * that is already running.
 */
package obfuscated

import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture

class FutureDisposableHandle(future: ScheduledFuture<*>) : DisposableHandle {
    val future: Future<*> = future

    override fun dispose() {
        future.cancel(false)
    }

    override fun toString(): String = "DisposableFutureHandle[$future]"
}
