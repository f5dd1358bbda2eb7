/*
 * Answers a DataStore CorruptionException by calling produceNewData and returning its result. With
 * the no-arg constructor, produceNewData must be assigned before onCorruption runs.
 */
package obfuscated

import androidx.datastore.core.CorruptionException

class ThrowingCorruptionHandler() : CorruptionFallback {
    override fun onCorruption(exception: CorruptionException): Any {
        return produceNewData.invoke(exception)
    }
    lateinit var produceNewData: Function1<CorruptionException, Any>
    constructor(produceNewData: Function1<CorruptionException, Any>) : this() {
        this.produceNewData = produceNewData
    }
}
