/*
 * Shows the values of a persistent map builder as a collection, with mode choosing how each call
 * is sent: mode 0 goes to a PersistentHashMapBuilder and mode 1 to a PersistentOrderedMapBuilder.
 * Size, contains and clear act directly on the builder, so the view and the map always agree.
 * Iteration uses a builder-specific values iterator.
 */
package obfuscated

import kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder
import kotlinx.collections.immutable.implementations.persistentOrderedMap.PersistentOrderedMapBuilder

/**
 * Only the two public constructors set mode, so each cast below matches the builder that was
 * passed in.
 */
internal class BuilderValuesCollection private constructor(
    private val mode: Int,
    private val builder: AbstractBuilderMap<*, *>
) : AbstractSizedCollection() {

    constructor(builder: PersistentHashMapBuilder<*, *>) : this(0, builder)

    constructor(builder: PersistentOrderedMapBuilder<*, *>) : this(1, builder)

    override val size: Int
        get() = when (mode) {
            0 -> (builder as PersistentHashMapBuilder<*, *>).f
            else -> (builder as PersistentOrderedMapBuilder<*, *>).d.size
        }

    /**
     * A value cannot be added without a key, so adding always throws.
     */
    override fun add(element: Any?): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() = when (mode) {
        0 -> (builder as PersistentHashMapBuilder<*, *>).clear()
        else -> (builder as PersistentOrderedMapBuilder<*, *>).clear()
    }

    override fun contains(element: Any?): Boolean = when (mode) {
        0 -> (builder as PersistentHashMapBuilder<*, *>).containsValue(element)
        else -> (builder as PersistentOrderedMapBuilder<*, *>).containsValue(element)
    }

    override fun iterator(): Iterator<Any?> = when (mode) {
        0 -> HashBuilderValuesIterator(
            builder as PersistentHashMapBuilder<*, *>,
            Array<NodeIterator<Any?, Any?, Any?>>(8) { NodeValuesIterator<Any?, Any?>() }
        )
        else -> OrderedBuilderValuesIterator(builder as PersistentOrderedMapBuilder<*, *>)
    }
}
