/*
 * Declares list operations that return a PersistentList result in place of the usual Unit or
 * Boolean, so callers must keep the returned value. builder() gives a PersistentVectorBuilder for
 * batching several changes.
 */
package obfuscated

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableList.PersistentVectorBuilder

interface PersistentList<E> : ImmutableList<E>, Collection<E> {
    fun add(index: Int, element: E): PersistentList<E>
    fun add(element: E): PersistentList<E>
    fun addAll(elements: Collection<E>): PersistentList<E>
    fun builder(): PersistentVectorBuilder<E>
    fun remove(element: E): PersistentList<E>
    fun removeAll(elements: Collection<E>): PersistentList<E>
    fun set(index: Int, element: E): PersistentList<E>
    fun removeAt(index: Int): PersistentList<E>
    fun removeIf(predicate: (E) -> Boolean): PersistentList<E>
}
