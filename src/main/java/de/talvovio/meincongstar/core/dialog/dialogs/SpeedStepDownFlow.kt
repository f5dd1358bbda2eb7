package de.talvovio.meincongstar.core.dialog.dialogs

import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the data consumption to whether the speed step-down dialog applies.
 */
class SpeedStepDownFlow(private val flow: Flow<DataConsumption>) :
    Flow<Boolean> {

    /**
     * Each collect subscribes to the source again and emits one Boolean per consumption value.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SpeedStepDownCollector(collector))
    }
}
