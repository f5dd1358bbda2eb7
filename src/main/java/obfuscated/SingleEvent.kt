package obfuscated

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A one-off event of a screen (start an activity, show a toast): each emitted value reaches the
 * observer once. Emitted on the main thread, values emitted one after the other all arrive, in
 * their order, also those emitted while the observer was not yet started (they wait for it).
 */
class SingleEvent<T> : MutableLiveData<T>() {

    private val pending = ArrayDeque<T>()

    fun emit(value: T) {
        pending.addLast(value)
        setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            while (pending.isNotEmpty()) {
                observer.onChanged(pending.removeFirst())
            }
        }
    }
}
