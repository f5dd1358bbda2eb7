package de.talvovio.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Passes on the values of this [LiveData] that are not null.
 */
fun <T> LiveData<T?>.filterNotNull(): LiveData<T> = MediatorLiveData<T>().also { result ->
    result.addSource(this) { value ->
        if (value != null) {
            result.value = value
        }
    }
}

/**
 * Hands the next value to [onChanged] once, then stops observing. Without an [owner] the
 * observation is not bound to a lifecycle.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner? = null, onChanged: (T) -> Unit) {
    val observer = object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            onChanged(value)
        }
    }
    if (owner == null) observeForever(observer) else observe(owner, observer)
}
