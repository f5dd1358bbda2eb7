package de.talvovio.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.Serializable
import obfuscated.DistinctCombinedLiveData

class DistinctLiveData<S> : MutableLiveData<S> {

    /**
     * Starts as a private sentinel, so the first value, even null, never equals it and is always
     * emitted.
     */
    private var lastValue: Any? = notSet

    /** When `true`, only values that differ from the last one are emitted */
    private val distinct = true

    constructor() : super()

    constructor(value: S) : super(value)

    override fun getValue(): S? {
        return super.getValue() ?: null as S?
    }

    /**
     * Sets a new value only if it differs from the last one set. Works as a proxy to [MutableLiveData.setValue].
     * If [distinct] is `false`, new value will always be set.
     */
    override fun setValue(newValue: S?) {
        // Compares with equals, so a new instance equal to the last value is dropped.
        if (!distinct || lastValue != newValue) {
            lastValue = newValue
            super.setValue(newValue)
        }
    }

    fun <R> map(transform: (S) -> R): DistinctCombinedLiveData<R> =
        DistinctCombinedLiveData(true, null, combine = mapInternal(transform), sources = arrayOf<LiveData<*>>(this))
}

private val notSet = Any()
