/*
 * Base of a doubly linked node whose links are read and swapped atomically through field updaters,
 * so threads can unlink nodes without locks. A next link holding ComposeErrors.CLOSED reads as the
 * end of the list. Removal joins the nearest predecessor and successor that are not removed, and
 * retries when either was removed in the meantime.
 */
package obfuscated

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal abstract class LinkedNode<N: LinkedNode<N>>(
    prev: N?
) {
    @Volatile
    private var _next: Any? = null
    @Volatile
    private var _prev: Any? = prev

    companion object {
        @JvmField val NEXT: AtomicReferenceFieldUpdater<LinkedNode<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                LinkedNode::class.java, Any::class.java, "_next"
            )
        @JvmField val PREV: AtomicReferenceFieldUpdater<LinkedNode<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                LinkedNode::class.java, Any::class.java, "_prev"
            )
    }

    fun clearPrev() {
        // lazySet publishes the cleared link without a full barrier.
        PREV.lazySet(this, null)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun getNext(): N? {
        val next = NEXT.get(this)
        return if (next === ComposeErrors.CLOSED) null else next as N?
    }

    internal abstract fun isRemoved(): Boolean

    @Suppress("UNCHECKED_CAST")
    fun remove() {
        // The tail node, or one whose next is CLOSED, stays linked.
        if (getNext() == null) return // last node, nothing to unlink

        retry@ while (true) {
            var prev = PREV.get(this) as N?
            while (prev != null && prev.isRemoved()) prev = PREV.get(prev) as N? // skip removed
            var next = getNext()!!
            // Stops at a removed node that has no successor.
            while (next.isRemoved()) next = next.getNext() ?: break
            // point the next node back to the closest alive predecessor, unless it has no predecessor
            while (true) {
                val current = PREV.get(next)
                // A successor with no predecessor keeps null; otherwise it points back to the
                // alive predecessor.
                if (PREV.compareAndSet(next, current, if (current == null) null else prev)) break
            }
            if (prev != null) NEXT.set(prev, next)
            // Retries when a neighbour was removed meanwhile, since the new link might skip past
            // it wrongly.
            if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) continue@retry
            return
        }
    }
}
