package obfuscated

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.talvovio.livedata.SingleLiveEvent

/**
 * An event a view model posts once for its screen: each posted event reaches the observer once.
 */
class MutableLiveEvent<T> : SingleLiveEvent<T>() {

    fun postEvent(event: T) = postValue(event)

    fun observe(owner: LifecycleOwner, onEvent: (T) -> Unit) = super.observe(owner, Observer<T> { onEvent(it) })
}
