/*
 * Builds a DistinctCombinedLiveData from two sources with a null initial value. The caller's
 * two-argument combine is adapted to its list of values by casting entries 0 and 1.
 */
package de.talvovio.livedata

import androidx.lifecycle.LiveData
import obfuscated.DistinctCombinedLiveData

/**
 * The receiver fills entry 0 and liveData entry 1, so combine always sees the receiver's value
 * first.
 */
fun <T1, T2, R> DistinctLiveData<T1>.combineLatest(
    liveData: LiveData<T2>,
    combine: (T1?, T2?) -> R
): DistinctCombinedLiveData<R> = DistinctCombinedLiveData(
    true,
    initialValue = null,
    combine = { values -> combine(values[0] as T1?, values[1] as T2?) },
    sources = arrayOf<LiveData<*>>(this, liveData)
)

/** [combineLatest] of any two LiveData: [combine] receives the latest value of each, first then second. */
fun <T1, T2, R> combineLatest(
    first: LiveData<T1>,
    second: LiveData<T2>,
    combine: (T1?, T2?) -> R
): DistinctCombinedLiveData<R> = DistinctCombinedLiveData(
    true,
    initialValue = null,
    combine = { values -> combine(values[0] as T1?, values[1] as T2?) },
    sources = arrayOf<LiveData<*>>(first, second)
)
