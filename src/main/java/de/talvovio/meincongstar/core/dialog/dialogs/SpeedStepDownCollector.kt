package de.talvovio.meincongstar.core.dialog.dialogs

import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits true only for exactly one pass flagged as step-down; null or two passes give false.
 */
class SpeedStepDownCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<DataConsumption> {
    override suspend fun emit(value: DataConsumption) {
        // Only a single pass counts; its speed step-down flag decides.
        collector.emit(value.passes?.size == 1 && value.passes?.firstOrNull()?.isSpeedStepDown ?: false)
    }
}
