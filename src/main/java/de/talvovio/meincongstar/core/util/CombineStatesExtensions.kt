/*
 * Extension forms of combineStates for two to five StateFlows. Each one passes its receiver as the
 * first flow and the other flows in the order given, so transform gets its values in that order.
 */
package de.talvovio.meincongstar.core.util

import kotlinx.coroutines.flow.StateFlow

/** [combineStates] called on its first flow, e.g. `a.combineStates2(b) { x, y -> ... }`. */
fun <T1, T2, R> StateFlow<T1>.combineStates2(
    flow2: StateFlow<T2>,
    transform: (T1, T2) -> R
): DerivedStateFlow<R> = combineStates(this, flow2, transform)

/**
 * The same pattern with three flows: the receiver's value is transform's first argument.
 */
fun <T1, T2, T3, R> StateFlow<T1>.combineStates3(
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    transform: (T1, T2, T3) -> R
): DerivedStateFlow<R> = combineStates(this, flow2, flow3, transform)

fun <T1, T2, T3, T4, R> StateFlow<T1>.combineStates4(
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    transform: (T1, T2, T3, T4) -> R
): DerivedStateFlow<R> = combineStates(this, flow2, flow3, flow4, transform)

fun <T1, T2, T3, T4, T5, R> StateFlow<T1>.combineStates5(
    flow2: StateFlow<T2>,
    flow3: StateFlow<T3>,
    flow4: StateFlow<T4>,
    flow5: StateFlow<T5>,
    transform: (T1, T2, T3, T4, T5) -> R
): DerivedStateFlow<R> = combineStates(this, flow2, flow3, flow4, flow5, transform)
