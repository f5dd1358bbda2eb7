package de.talvovio.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import obfuscated.DistinctCombinedLiveData

fun <T> MutableLiveData<T>.distinctUntilChanged(): DistinctCombinedLiveData<T> =
    DistinctCombinedLiveData(true, combine = { values -> values[0] as T }, sources = arrayOf<LiveData<*>>(this))

fun <T, R> LiveData<T>.map(function: (T?) -> R): DistinctCombinedLiveData<R> =
    DistinctCombinedLiveData(true, null, combine = mapInternal(function), sources = arrayOf<LiveData<*>>(this))

/** Like [map], with the value it holds until the source delivers one */
fun <T, R> LiveData<T>.map(initialValue: R, function: (T?) -> R): DistinctCombinedLiveData<R> =
    DistinctCombinedLiveData(true, initialValue, combine = mapInternal(function), sources = arrayOf<LiveData<*>>(this))

/**
 * Like [map], but the result can also be set from outside (e.g. by a switch the user flips): it
 * holds [initialValue] until the source delivers a value, and each value of the source sets it
 * again; with [distinct] only a value that differs from the one it holds.
 */
fun <T, R> LiveData<T>.mapEditable(initialValue: R?, distinct: Boolean, function: (T?) -> R): MutableLiveData<R> =
    MediatorLiveData<R>().also { result ->
        if (initialValue != null) result.value = initialValue
        result.addSource(this) { value ->
            val mapped = function(value)
            if (!distinct || result.value != mapped) result.value = mapped
        }
    }

/** Wraps a single-value mapping function so it can combine the values of the sources */
internal fun <T, R> mapInternal(function: (T) -> R): (List<Any?>) -> R = { values ->
    function(values[0] as T)
}
