package obfuscated

import de.talvovio.livedata.SingleLiveEvent

/**
 * A one-off event of a screen (start an activity, show a toast): each emitted value reaches the
 * observer once. Emitted on the main thread, values emitted one after the other all arrive, in
 * their order.
 */
class SingleEvent<T> : SingleLiveEvent<T>() {

    fun emit(value: T) {
        setValue(value)
    }
}
