/*
 * Exposes an RxJava Observable as LiveData. It subscribes when the LiveData gains an active
 * observer and unsubscribes when it has none, delivering items through setValue on the main
 * thread. Each subscription is held by an inner observer that also stores its Subscription.
 * observerRef tracks the current observer, and compareAndSet keeps a finished old observer from
 * clearing a newer one.
 */
package de.talvovio.meincongstar.shared.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RXLiveData <T>(
    observable: Observable<T>,
    private val resubscribe: Boolean
) : LiveData<T>() {

    private var observable: Observable<T>? = observable
    val observerRef = AtomicReference<LiveDataObserver>()
    private val subscribed = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(observer)
    }

    override fun removeObserver(observer: Observer<in T>) {
        super.removeObserver(observer)
    }

    inner class LiveDataObserver : AtomicReference<Subscription>(), rx.Observer<T> {
        override fun onCompleted() {
            observerRef.compareAndSet(this, null)
        }

        override fun onNext(item: T) {
            setValue(item)
        }

        override fun onError(ex: Throwable) {
            // rethrow the exception
            observerRef.compareAndSet(this, null)
            throw ex
        }}
    override fun onActive() {
        super.onActive()
        // Without resubscribe, only the first activation subscribes, since the flag stays true.
        // The source is also dropped on the first inactive phase.
        if(resubscribe || !subscribed.getAndSet(true)){
            subscribe()
        }
    }

    override fun onInactive() {
        super.onInactive()
        observerRef.getAndSet(null)?.get()?.unsubscribe()
        if(!resubscribe){
            observable = null
        }
    }

    /**
     * Subscribe to the observable on an io thread and deliver its items on the main thread.
     */
    fun subscribe() {
        val newObserver = LiveDataObserver()
        // Swapping in the new observer first unsubscribes any previous one, so the previous one
        // stops delivering.
        observerRef.getAndSet(newObserver)?.get()?.unsubscribe()
        // If the source was already dropped, the chain yields null and the observer holds no
        // subscription.
        newObserver.set(observable?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(newObserver))
    }
}
