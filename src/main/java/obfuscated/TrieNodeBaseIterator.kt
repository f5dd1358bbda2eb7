/*
 * Walks a trie depth-first using one TrieNodeIterator per level, held in a caller-supplied array.
 * The constructor points level 0 at the root's entries and calls advance, which keeps currentIndex
 * on a level with an element to yield. It descends into child nodes through findNextIndex and,
 * once a level is spent, clears it and moves its parent past that child. next returns the current
 * element and then advances; when no level has anything left, isValid becomes false.
 */
package obfuscated

import java.util.NoSuchElementException

/**
 * Deepest level whose cells may hold child nodes; the level below reads every buffer cell as data,
 * so the array needs LAST_LEVEL + 2 iterators.
 */
private const val LAST_LEVEL = 6

abstract class TrieNodeBaseIterator<K, V, out T>(
    node: TrieNode<K, V>,
    private val iterators: Array<TrieNodeIterator<K, V, T>>
) : Iterator<T> {

    private var isValid = true

    private var currentIndex = 0

    init {
        // Data covers bitCount(bitmap) * 2 cells; e.g. bitmap 0b1011 gives 6 cells.
        iterators[0].reset(
            node.buffer,
            Integer.bitCount(node.bitmap) * 2
        )
        this.currentIndex = 0
        advance()
    }

    fun advance() {
        val currentIterator = iterators[currentIndex]
        if (currentIterator.hasNext()) {
            // currentIterator has elements
            return
        }
        var index = currentIndex
        do {
            val i = index - 1
            var nextIndex = findNextIndex(index)
            if (nextIndex == UNDEFINED_INDEX) {
                // Didn't find a child node: skip the current cell and look again
                val iterator = iterators[index]
                if (iterator.hasNextCell()) {
                    iterator.indexIncrement()
                    nextIndex = findNextIndex(index)
                }
            }
            if (nextIndex != UNDEFINED_INDEX) {
                // Found a child node
                currentIndex = nextIndex
                return
            }
            if (index > 0) {
                iterators[index - 1].indexIncrement()
            }
            // The spent level is emptied, so it yields nothing until a parent descends into a new
            // child.
            iterators[index].reset(TrieNode.EMPTY.buffer, 0)
            index = i
        } while (index >= 0)

        isValid = false
    }

    fun findNextIndex(index: Int): Int {
        val iterator = iterators[index]
        if (iterator.hasNext()) {
            return index
        }
        if (iterator.hasNextCell()) {
            @Suppress("UNCHECKED_CAST")
            val node = iterator.currentElement() as TrieNode<K, V>
            when (index) {
                LAST_LEVEL -> {
                    // Below the last level every buffer cell is an entry
                    val nextIterator = iterators[index + 1]
                    val data = node.buffer
                    nextIterator.reset(data, data.size)
                }
                else -> {
                    val nextIterator = iterators[index + 1]
                    nextIterator.reset(node.buffer, Integer.bitCount(node.bitmap) * 2)
                }
            }
            return findNextIndex(index + 1)
        }
        return UNDEFINED_INDEX
    }

    override operator fun hasNext(): Boolean = isValid

    override operator fun next(): T {
        if (!isValid) {
            throw NoSuchElementException()
        }
        val result = iterators[currentIndex].next()
        advance()
        return result
    }

    private companion object {
        const val UNDEFINED_INDEX = -1
    }
}
