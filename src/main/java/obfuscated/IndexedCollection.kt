/*
 * Mutable list base; subclasses supply the size and removal by index.
 */
package obfuscated

import java.util.AbstractList

abstract class IndexedCollection<E> : AbstractList<E>(), MutableList<E> {

    abstract override fun removeAt(index: Int): E

    abstract override val size: Int
}
