package de.talvovio.meincongstar.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The class executes a unit surrounded by a progress.
 * It also provides an [onError] which is started if any error occurred
 */
class ActionWithProgressCounter(
    internal val progressCounter: MutableStateFlow<Int>,
    private val action: suspend () -> Unit
) {
    /**
     * Must be assigned before launchIn, which reads it and throws while it is still unset.
     */
    lateinit var onError: suspend (error: Throwable) -> Unit

    fun launchIn(coroutineScope: CoroutineScope, showProgress: Boolean = true) {
        // The counter is changed through these callbacks rather than directly.
        coroutineScope.launchInternal(
            block = action,
            incrementBlock = { progressCounter.incrementCounter() },
            decrementBlock = { progressCounter.decrementCounter() },
            errorHandler = onError,
            delayProgress = !showProgress,
        )
    }
}
