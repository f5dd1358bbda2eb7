/*
 * Coroutine helpers for clamped counter updates on a MutableStateFlow, for launching a block with
 * its failures caught, and for factories that wrap an action with a progress flag or counter.
 */
package de.talvovio.meincongstar.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * update retries on contention, and the clamp keeps the counter at 0 or above: 0 stays 0, and 3
 * becomes 2.
 */
fun MutableStateFlow<Int>.decrementCounter() {
    update { oldValue ->
        (oldValue - 1).coerceAtLeast(0)
    }
}

fun MutableStateFlow<Int>.incrementCounter() {
    update { oldValue ->
        oldValue + 1
    }
}

fun launchCatching(
    scope: CoroutineScope,
    onError: (Throwable) -> Unit,
    block: suspend () -> Unit
) {
    scope.launch {
        // Catching Throwable also catches CancellationException, so cancelling scope while block
        // runs reaches onError too.
        try {
            block.invoke()
        } catch (e: Throwable) {
            onError.invoke(e)
        }
    }
}

fun launchCatching(
    block: suspend () -> Unit,
    scope: CoroutineScope
) {
    scope.launch {
        try {
            block.invoke()
        } catch (t: Throwable) {
            // failures are ignored here
        }
    }
}

inline fun createActionWithProgress(
    showProgress: MutableStateFlow<Boolean>,
    noinline action: suspend () -> Unit
): ActionWithProgress {
    return ActionWithProgress(
        showProgress,
        action
    )
}

inline fun createProgressTracker(
    progressCounter: MutableStateFlow<Int>,
    noinline action: suspend () -> Unit
): ActionWithProgressCounter {
    return ActionWithProgressCounter(
        progressCounter,
        action
    )
}
