/*
 * Presents a persistent ordered map builder's entries as a mutable set view. Size, clearing,
 * lookup, removal and iteration all act on the builder, so changes made through the set show up in
 * the map and the reverse.
 */
package obfuscated

import kotlinx.collections.immutable.implementations.persistentOrderedMap.PersistentOrderedMapBuilder

class MapEntrySet<K, V>(val builder: PersistentOrderedMapBuilder<K, V>) : AbstractEntrySet<MutableMap.MutableEntry<K, V>>() {
    override val size: Int
        get() = this.builder.h()

    override fun clear() {
        this.builder.clear()
    }

    /**
     * This view never inserts entries; new entries have to be put into the builder itself.
     */
    override fun add(element: MutableMap.MutableEntry<K, V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun containsEntry(element: Map.Entry<K, V>): Boolean {
        return EntryLookup.containsEntry(this.builder, element)
    }

    /**
     * Removes the entry only when its key currently maps to this exact value.
     */
    override fun removeEntry(element: Map.Entry<K, V>): Boolean {
        return this.builder.remove(element.key, element.value)
    }

    override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> {
        return MapEntryIterator<K, V>(this.builder)
    }
}
