/*
 * Holds what one coroutine-backed LiveData run needs: the LiveData, its block, a timeout in
 * milliseconds, a scope and an onDone callback.
 */
package obfuscated

import androidx.lifecycle.CoroutineLiveData

import kotlin.coroutines.Continuation

internal class LiveDataScope<T>(liveData: CoroutineLiveData<T>, block: Function2<EmitterScope<T>, Continuation<in Unit>, Any?>, timeoutInMs: Long, coroutineScope: ContextRunnerScope, onDone: Function0<Unit>) {
    val liveData: CoroutineLiveData<T>
    val block: Function2<EmitterScope<T>, Continuation<in Unit>, Any?>
    val timeoutInMs: Long
    val coroutineScope: RunnerScope
    val onDone: Function0<Unit>
    /**
     * The running job and the cancel handle start null; the constructor never sets them.
     */
    var runningJob: kotlinx.coroutines.l? = null
    var cancelJob: CancellationHandle? = null

    init {
        this.liveData = liveData
        this.block = block
        this.timeoutInMs = timeoutInMs
        this.coroutineScope = coroutineScope
        this.onDone = onDone
    }
}
