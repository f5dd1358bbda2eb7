/*
 * Caches consumption data per contract id in state flows, read under the instance lock; completion
 * nulls every stored value but keeps the contract keys.
 */
package obfuscated

import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class DataConsumptionCache
@Inject
constructor() : CompletionCallback {
    // No replay, so collectors only see emissions made after they subscribe.
    val consumptionFlow = MutableSharedFlow<DataConsumption>(replay = 0, extraBufferCapacity = 100)
    val consumptionsByContract = mutableMapOf<String, MutableStateFlow<DataConsumption?>>()

    fun  getConsumption(contractId: String): DataConsumption? =
        synchronized(this) {
            // Returns null both for an unknown contract and for one whose flow was cleared by
            // onComplete.
            consumptionsByContract[contractId]?.value
        }

    fun onStart() {
        // Do nothing
    }

    override fun onComplete() {
        synchronized(this) {
            consumptionsByContract.forEach {
                it.value.value = null
            }
        }
    }
}
