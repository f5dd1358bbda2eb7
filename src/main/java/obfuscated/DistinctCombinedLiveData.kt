/*
 * Merges several LiveData sources into one value. Each source's latest value sits in the slot
 * matching its position, and the combine function runs only once no slot holds NotSet. With
 * distinctValues set, unchanged source values and results equal to the last one are not pushed.
 * Sources are observed only while this has active observers.
 */
package obfuscated

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

public class DistinctCombinedLiveData<T>(
    private val distinctValues: Boolean,
    initialValue: T? = null,
    initialValues: List<Any?>? = null,
    private val combine: (List<Any?>) -> T,
    private vararg val sources: LiveData<*>
) : LiveData<T>() {

    private val values: MutableList<Any?> = initialValues?.toMutableList()
        ?: MutableList<Any?>(sources.size) { NotSet }
    private val sourceObservers: MutableList<Source<Any?>> = mutableListOf()
    private var lastCombined: Any? = NotSet

    override fun getValue(): T? {
        // With no observers, briefly attaching and detaching the source observers lets sources
        // that already hold a value fill their slots synchronously.
        if (!hasActiveObservers()) {
            onActive()
            onInactive()
        }
        if (lastCombined == NotSet) {
            recompute()
        }
        return super.getValue()
    }

    override fun onActive() {
        sourceObservers.forEach { it.mLiveData.observeForever(it) }
    }

    override fun onInactive() {
        sourceObservers.forEach { it.mLiveData.removeObserver(it) }
    }

    private fun recompute() {
        if (NotSet !in values) {
            with(combine(values)) {
                if (!distinctValues || this != lastCombined) {
                    setValue(this)
                    lastCombined = this
                }
            }
        }
    }

    private inner class Source<V>(
        private val index: Int,
        val mLiveData: LiveData<V>
    ) : Observer<V> {

        override fun onChanged(value: V) {
            // Until something has been combined, a repeated value is still stored and recomputed.
            if (!distinctValues || values[index] != value || lastCombined == NotSet) {
                values[index] = value
                recompute()
            }
        }
    }

    init {
        var i = 0
        for (source in sources) {
            @Suppress("UNCHECKED_CAST")
            sourceObservers.add(Source(i++, source as LiveData<Any?>))
        }

        if (initialValue != null) {
            // Shown until a full combine; lastCombined stays NotSet, so the first combined result
            // is always pushed.
            setValue(initialValue)
        }

        recompute()
    }
}
