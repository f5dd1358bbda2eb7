package de.talvovio.meincongstar.core.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscated.AppLogger as Logger

/**
 * Lets the coroutine await the cancellation and runs the callback if the coroutine was cancelled
 */
fun CoroutineScope.doOnCancellation(callback: () -> Unit) = launch {
    try {
        awaitCancellation()
    } catch (e: Throwable) {
        // NonCancellable lets the callback run although this coroutine is already cancelled;
        // without it withContext would throw before calling it.
        withContext(NonCancellable) {
            callback()
        }
        // Rethrowing keeps the job completing as cancelled instead of normally.
        throw e
    }
}

/**
 * Executes a coroutine block and makes sure any errors which occur will not crash the app.
 */
fun CoroutineScope.launchCatching(block: suspend () -> Unit) = launch {
    try {
        block()
    } catch (e: Throwable) {
        // A null message is logged as "null".
        Logger.logMessage(e.message.toString())
        // rethrow cancellation exceptions
        if(e is CancellationException) {
            throw e
        }
    }
}

/**
 * Executes a coroutine block and completes exceptional termination with the specified error handler.
 */
fun CoroutineScope.launchCatching(
    block: suspend () -> Unit,
    errorHandler: ((Throwable) -> Unit)? = null
) = launch {
    try {
        block()
    } catch (e: CancellationException) {
        // Cancellation exceptions may be silently ignored
    } catch (e: Throwable) {
        if(errorHandler != null) {
            errorHandler(e)
        } else {
            Logger.logThrowable(e)
        }
    }
}

/**
 * Facilitates global state handling by exposing [incrementBlock] and [decrementBlock] functions
 * that are invoked when this coroutine is started and completes.
 */
fun CoroutineScope.launchInternal(
    block: suspend () -> Unit,
    errorHandler: (suspend (Throwable) -> Unit)?,
    decrementBlock: () -> Unit,
    delayProgress: Boolean,
    incrementBlock: () -> Unit
) = launch {
    // A child job so the increment runs alongside block; with delayProgress it fires only if block
    // is still running after 500 ms.
    var incremented = false
    val incrementJob = launch(block = {
        if(delayProgress) {
            delay(500L)
        }
        incrementBlock()
        incremented = true
    })

    try {
        block()
    } catch (e: Throwable) {
        if (e is CancellationException) {
            // Cancellation exceptions may be silently ignored
        } else if (errorHandler != null) {
            errorHandler(e)
        } else {
            // With no handler the failure propagates to the parent scope, after the finally block
            // runs.
            throw e
        }
    } finally {
        // a delayed increment that has not run yet is dropped
        incrementJob.cancelAndJoin()
        if (incremented) {
            decrementBlock()
        }
    }
}
