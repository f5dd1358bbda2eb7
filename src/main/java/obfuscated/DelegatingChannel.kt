/*
 * Wraps a BufferedChannel in a job object so that one value both carries a coroutine context and
 * serves channel operations. Every endpoint call goes straight to the held channel. Cancellation
 * goes through this object first and only then reaches the channel.
 */
package obfuscated

import java.util.concurrent.CancellationException
import kotlinx.coroutines.JobCancellationException
import kotlinx.coroutines.channels.BufferedChannel

/**
 * Coroutine that forwards all [ChannelEndpoint] operations to [channel].
 */
open class DelegatingChannel<E>(
    context: kotlin.coroutines.d,
    channel: BufferedChannel<E>,
) : kotlinx.coroutines.a<Unit>(context, true), ChannelEndpoint<E> {

    /**
     * The channel is stored as the ChannelEndpoint interface, so each override below dispatches
     * through that interface.
     */
    val channel: ChannelEndpoint<E> = channel

    final override suspend fun send(element: E) = channel.send(element)
    final override suspend fun receive(): E = channel.receive()
    final override suspend fun receiveCatching(): kotlinx.coroutines.channels.a<E> = channel.receiveCatching()
    final override fun trySend(element: E): Any? = channel.trySend(element)
    final override fun tryReceive(): Any? = channel.tryReceive()
    final override val onReceiveCatching: TypedMarker<kotlinx.coroutines.channels.a<E>> get() = channel.onReceiveCatching
    final override fun iterator(): ChannelEndpointIterator<E> = channel.iterator()
    final override val isClosedForSend: Boolean get() = channel.isClosedForSend
    final override fun close(cause: Throwable?): Boolean = channel.close(cause)
    final override fun invokeOnClose(handler: (Throwable?) -> Unit) = channel.invokeOnClose(handler)

    /**
     * Does nothing when H0() is true. A null cause is replaced by a JobCancellationException built
     * from F() and this object, so v always receives a non-null cause.
     */
    final override fun cancel(cause: CancellationException?) {
        if (H0()) return
        v(cause ?: JobCancellationException(F(), null, this))
    }

    /**
     * The channel is cancelled before the same cause is passed to u.
     */
    final override fun v(cause: CancellationException) {
        channel.cancel(cause)
        u(cause)
    }
}
