/*
 * Presents a MutableStateFlow whose reads and collection come from upstream, while every write
 * goes to valueSink on the main looper. A write from another thread is posted, so upstream shows
 * it only after the main thread runs the sink. A collector count is kept across all collectors
 * under a lock.
 */
package de.talvovio.meincongstar.core.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MutableDelegateStateFlow<T>(
    private val valueSink: (T) -> Unit,
    val upstream: StateFlow<T>
) : MutableStateFlow<T> {
    private val lock = ReentrantLock()
    private val subscriptionCountFlow = MutableStateFlow(0)
    override val subscriptionCount: StateFlow<Int> = subscriptionCountFlow

    /**
     * The replay cache always holds one element, the current upstream value.
     */
    override val replayCache: List<T>
        get() = listOf(value)

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        // The count goes up before collection starts, and the finally block lowers it again on
        // cancellation or failure.
        updateSubscriptionCount(1)
        try {
            upstream.collect(collector)
        } finally {
            updateSubscriptionCount(-1)
        }
    }

    override suspend fun emit(value: T) {
        dispatchOnMainThread(value)
    }

    override fun tryEmit(value: T): Boolean {
        dispatchOnMainThread(value)
        // This never suspends or drops a value, because the write is only handed to the sink, so
        // it always reports success.
        return true
    }

    override fun compareAndSet(expect: T, update: T): Boolean {
        // The comparison reads upstream now, but the update may be posted and land later.
        return if (upstream.value == expect) {
            dispatchOnMainThread(update)
            true
        } else {
            false
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun resetReplayCache() {
        // NOP
    }

    private fun updateSubscriptionCount(update: Int) {
        // The lock makes the read and add a single step when several collectors start or stop at
        // once.
        lock.withLock {
            subscriptionCountFlow.value += update
        }
    }

    override var value: T
        get() = upstream.value
        set(value) {
            dispatchOnMainThread(value)
        }

    fun dispatchOnMainThread(value: T) {
        val mainLooper = Looper.getMainLooper()
        // On the main thread the sink runs at once, so the value can be read back immediately;
        // elsewhere a new Handler posts it.
        if (Looper.myLooper() == mainLooper) {
            valueSink.invoke(value)
        } else {
            Handler(mainLooper).post { valueSink.invoke(value) }
        }
    }
}
