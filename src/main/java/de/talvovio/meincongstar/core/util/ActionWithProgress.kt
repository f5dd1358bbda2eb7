package de.talvovio.meincongstar.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A wrapper for handling running an [action] while managing progress indication and optionally handling errors.
 *
 * @property showProgress A mutable state flow indicating the progress status (true if in progress).
 * @property action The action to be executed as a suspending function.
 * @property onError A suspending function to handle errors during action execution.
 */
class ActionWithProgress(
    private val showProgress: MutableStateFlow<Boolean>,
    private val action: suspend () -> Unit,
) {
    /**
     * The value is read when launchIn is called, so changing it later does not affect a run
     * already launched.
     */
    var onError: (suspend (Throwable) -> Unit)? = null

    /** [launchIn] under the name some view models use. */
    fun launch(scope: CoroutineScope, hideProgress: Boolean = false) = launchIn(scope, hideProgress)

    fun launchIn(scope: CoroutineScope, hideProgress: Boolean = false) {
        // The progress flag is set true at launch and false once done; hideProgress is passed
        // through unchanged.
        scope.launchInternal(action, onError, incrementBlock = { showProgress.value = true }, delayProgress = hideProgress, decrementBlock =  { showProgress.value = false })
    }
}
