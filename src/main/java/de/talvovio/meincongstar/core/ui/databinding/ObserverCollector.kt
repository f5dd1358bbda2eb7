/*
 * Wraps a plain callback as a FlowCollector that passes each emitted value straight to it.
 */
package de.talvovio.meincongstar.core.ui.databinding

import kotlinx.coroutines.flow.FlowCollector

class ObserverCollector<T>(private val observer: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        observer(value)
    }
}
