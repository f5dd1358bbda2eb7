/*
 * Turns each tick from the upstream flow into the whole seconds left for countdownKey, read from
 * the repository's current end map, or into null.
 */
package de.talvovio.meincongstar.features.otp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CountdownFlow(
    private val upstream: Flow<Long>,
    private val repository: OtpRepository,
    private val countdownKey: String
) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect {
            collector.emit(repository.remainingSeconds(repository.countdownEnds[countdownKey]))
        }
    }
}
