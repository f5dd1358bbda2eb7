package de.talvovio.meincongstar.core.util

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * initialValue applies only when key has no saved value. T must be storable in the handle.
 */
fun <T> SavedStateHandle.getMutableStateFlow(
    key: String,
    initialValue: T
): MutableDelegateStateFlow<T> {
    val savedStateHandle = this
    val v = savedStateHandle.getStateFlow(
        key = key,
        initialValue = initialValue
    )

    // writes go to the handle, reads come from its state flow
    return MutableDelegateStateFlow<T>(
        { value: T -> savedStateHandle[key] = value },
        v
    )
}
