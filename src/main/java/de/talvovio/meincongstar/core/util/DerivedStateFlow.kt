/*
 * Provides a StateFlow whose value is computed from the current values of several input
 * StateFlows. The transform is memoized, so it reruns only when the input values change. Reading
 * value recomputes synchronously from the inputs. Collecting instead combines the inputs and
 * shares them with stateIn in the collector's own scope.
 */
package de.talvovio.meincongstar.core.util

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DerivedStateFlow<T>(
    private val flows: Iterable<StateFlow<*>>,
    private val transform: (Array<Any?>) -> T,
) : StateFlow<T> {
    private val lastInputs = AtomicReference<Array<Any?>?>()
    private val lastOutput = AtomicReference<T?>()

    // Only runs the transform again when the inputs differ from the last call
    private val wrappedTransform: (Array<Any?>) -> T = { inputs ->
        synchronized(this) {
            // Arrays compare by identity, so both sides become lists to compare element by
            // element; on the first call lastInputs is null, orEmpty yields an empty list, and the
            // transform runs for any non-empty input.
            if (lastInputs.get().orEmpty().toList() != inputs.toList()) {
                lastInputs.set(inputs)
                val transformedInputs = transform(inputs)
                lastOutput.set(transformedInputs)
            }
            lastOutput.get() as T
        }
    }

    override val replayCache: List<T>
        get() = listOf(value)

    override val value: T
        get() {
            return wrappedTransform(flows.map { it.value }.toTypedArray())
        }

    override suspend fun collect(collector: FlowCollector<T>): Nothing = coroutineScope {
        // stateIn without an initial value suspends until the first combined value; the state flow
        // lives only as long as this collection.
        val combined = combine(flows, wrappedTransform).stateIn(this)

        combined.collect(collector)
    }
}
