/*
 * Launches a coroutine in scope that collects flow and hands each value to observer until it is
 * cancelled or the flow completes.
 */
package de.talvovio.meincongstar.core.ui.databinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

object DatabindingFlowHelper {
    fun <T> observeFlow(scope: CoroutineScope, flow: Flow<T>, observer: (T) -> Unit) {
        scope.launch {
            flow.collect(ObserverCollector(observer))
        }
    }
}
