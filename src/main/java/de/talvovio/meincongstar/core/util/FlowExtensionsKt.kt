/*
 * Builds DerivedStateFlow values from StateFlows and connects flows to code that cannot suspend.
 * Every combineStates overload and mapState passes DerivedStateFlow a list of sources plus a
 * lambda that gets one value per source, in list order, and casts each slot back to its type. The
 * observe functions launch collection in a given scope: observe and observeWithLifecycle collect
 * until cancelled, observeFlow wraps each outcome in a Result, and observeOnce takes a single
 * value. toLiveData bridges a StateFlow to LiveData, and the emit helpers run a suspending emit
 * from a new coroutine.
 */
package de.talvovio.meincongstar.core.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * List positions and lambda indexes must match. If flow holds 1 and flow2 holds "a", the lambda
 * gets [1, "a"] and calls transform(1, "a"). The casts are unchecked, so a swapped index would
 * only fail later, where a value is used as its declared type.
 */
fun <T1, T2, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    transform: (T1, T2) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(flow, flow2),
        { subscribedFlow ->
            transform(subscribedFlow[0] as T1,
                subscribedFlow[1] as T2)
        }
    )
}

fun <T1, T2, T3, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    transform: (T1, T2, T3) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(flow, flow2, flow3),
        { subscribedFlow ->
            transform(subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3)
        }
    )
}

fun <T1, T2, T3, T4, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    transform: (T1, T2, T3, T4) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(flow, flow2, flow3, flow4),
        { subscribedFlow ->
            transform(subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4)
        }
    )
}

fun <T1, T2, T3, T4, T5, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    transform: (T1, T2, T3, T4, T5) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(flow, flow2, flow3, flow4, flow5),
        { subscribedFlow ->
            transform(subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5)
        }
    )
}

fun <T1, T2, T3, T4, T5, T6, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    transform: (T1, T2, T3, T4, T5, T6) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6)
        })
}

fun <T1, T2, T3, T4, T5, T6, T7, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    flow7: StateFlow<T7>,
    transform: (T1, T2, T3, T4, T5, T6, T7) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6,
            flow7
        ),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6,
                subscribedFlow[6] as T7)
        })
}

fun <T1, T2, T3, T4, T5, T6, T7, T8, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    flow7: StateFlow<T7>,
    flow8: StateFlow<T8>,
    transform: (T1, T2, T3, T4, T5, T6, T7, T8) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6,
            flow7,
            flow8
        ),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6,
                subscribedFlow[6] as T7,
                subscribedFlow[7] as T8)
        })
}

fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    flow7: StateFlow<T7>,
    flow8: StateFlow<T8>,
    flow9: StateFlow<T9>,
    transform: (T1, T2, T3, T4, T5, T6, T7, T8, T9) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6,
            flow7,
            flow8,
            flow9
        ),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6,
                subscribedFlow[6] as T7,
                subscribedFlow[7] as T8,
                subscribedFlow[8] as T9)
        })
}

fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    flow7: StateFlow<T7>,
    flow8: StateFlow<T8>,
    flow9: StateFlow<T9>,
    flow10: StateFlow<T10>,
    transform: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6,
            flow7,
            flow8,
            flow9,
            flow10
        ),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6,
                subscribedFlow[6] as T7,
                subscribedFlow[7] as T8,
                subscribedFlow[8] as T9,
                subscribedFlow[9] as T10)
        })
}

/**
 * Twelve sources map to indexes 0 through 11, in parameter order.
 */
fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> combineStates(
    flow: StateFlow<T1>,
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    flow6: StateFlow<T6>,
    flow7: StateFlow<T7>,
    flow8: StateFlow<T8>,
    flow9: StateFlow<T9>,
    flow10: StateFlow<T10>,
    flow11: StateFlow<T11>,
    flow12: StateFlow<T12>,
    transform: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12) -> R
): DerivedStateFlow<R> {
    return DerivedStateFlow<R>(
        listOf(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6,
            flow7,
            flow8,
            flow9,
            flow10,
            flow11,
            flow12
        ),
        { subscribedFlow ->
            transform(
                subscribedFlow[0] as T1,
                subscribedFlow[1] as T2,
                subscribedFlow[2] as T3,
                subscribedFlow[3] as T4,
                subscribedFlow[4] as T5,
                subscribedFlow[5] as T6,
                subscribedFlow[6] as T7,
                subscribedFlow[7] as T8,
                subscribedFlow[8] as T9,
                subscribedFlow[9] as T10,
                subscribedFlow[10] as T11,
                subscribedFlow[11] as T12)
        })
}

/**
 * Returns at once while a coroutine in coroutineScope does the emit. Inside, emit(value) resolves
 * to the member suspend function, not back to this extension, because members take precedence.
 * With no subscribers and no replay the value is dropped. With subscribers and a full buffer,
 * under the default overflow policy, the launched coroutine suspends until there is room.
 */
fun <T> MutableSharedFlow<T>.emit(
    coroutineScope: CoroutineScope,
    value: T
) {
    coroutineScope.launch {
        emit(value)
    }
}

/**
 * Suspends until the state holds a non-null value and returns it, or returns at once if it already
 * does. A StateFlow never completes, so this waits until cancelled if the value stays null. The
 * cast only narrows T? to T, which the predicate has ensured.
 */
suspend fun <T : Any> StateFlow<T?>.firstNotNull(): T {
    return first { it != null } as T
}

/**
 * Single-source form of combineStates: the list holds only this flow, so its value is in slot 0.
 */
fun <In, T> StateFlow<In>.mapState(transform: (In) -> T): DerivedStateFlow<T> {
    val source: StateFlow<In> = this
    return DerivedStateFlow<T>(
        listOf(source),
        { subscribedFlow ->
            transform(subscribedFlow[0] as In)
        }
    )
}

/**
 * Collects until scope or the returned Job is cancelled. An exception from the flow or from action
 * ends the collection and fails the launched coroutine in scope.
 */
fun <T> Flow<T>.observe(
    scope: CoroutineScope,
    action: (T) -> Unit
): Job = scope.launch {
    collect {
        action(it)
    }
}

/**
 * lifecycleScope is cancelled when the owner is destroyed. The Job is dropped, so collection
 * cannot be stopped earlier from here, and it keeps running while the owner is stopped.
 */
inline fun <T> Flow<T>.observeWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    noinline action: (T) -> Unit
) {
    observe(
        scope = lifecycleOwner.lifecycleScope,
        action = action
    )
}

/**
 * onEach sits upstream of catch, so an exception thrown by action while handling a success is also
 * caught and passed to action as a failure. Either way the flow then ends, and no values follow a
 * failure. An exception thrown by action inside catch is not caught and fails the launched
 * coroutine.
 */
fun <T> Flow<T>.observeFlow(
    scope: CoroutineScope,
    action: (Result<T>) -> Unit
) {
    onEach { action(Result.success(it)) }
        .catch { cause ->
            action(Result.failure(cause))
        }
        .launchIn(scope)
}

/**
 * first() takes one value and cancels the upstream. If the flow completes without emitting, first
 * throws NoSuchElementException inside the coroutine and action is not called.
 */
inline fun <T> Flow<T>.observeOnce(
    scope: CoroutineScope,
    noinline action: (T) -> Unit
) {
    scope.launch {
        first().apply {
            action(this)
        }
    }
}

/**
 * The block runs while the LiveData has active observers and is cancelled 10000 ms after the last
 * one goes inactive. If it is observed again it restarts, and because a StateFlow replays its
 * current value, that value is emitted first.
 */
fun <T> StateFlow<T>.toLiveData() = liveData(
    context = EmptyCoroutineContext,
    timeoutInMs = 10000L
) {
    collect { emit(it) }
}

/** Emits [value] from a new coroutine in [scope], for callers that cannot suspend. */
fun <T> MutableSharedFlow<T>.emitInScope(scope: CoroutineScope, value: T) {
    scope.launch { emit(value) }
}
