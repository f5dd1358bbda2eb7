/*
 * Exposes an array of byte strings as a read-only random-access list, stored next to an int-array
 * trie that the companion builds. buildTrieRecursive takes a sorted run of strings that share
 * their first byteStringOffset bytes. For that run it writes either a select node (the distinct
 * next bytes, one result each) or a scan node (a shared byte run, then one result). It counts
 * buffer size / 4 as the number of ints written. Each result is either an index from indexes or
 * the negated absolute int offset of a child node, and children are appended after their parent.
 */
package obfuscated

import java.util.RandomAccess

import okio.ByteString

internal class ByteStringList(val byteStrings: Array<ByteString>, val trie: IntArray) :
    AbstractList<ByteString>(),
    RandomAccess {

    override val size: Int
        get() = byteStrings.size

    override fun get(index: Int): ByteString = byteStrings.get(index)

    /**
     * contains, indexOf and lastIndexOf defer to AbstractList, which scans the elements in order
     * by equality.
     */
    override fun contains(element: ByteString): Boolean = super.contains(element)

    override fun indexOf(element: ByteString): Int = super.indexOf(element)

    override fun lastIndexOf(element: ByteString): Int = super.lastIndexOf(element)

    companion object {

        // Requires fromIndex < toIndex, a sorted run, and every string in the run to be at least
        // byteStringOffset bytes long. Writes one node followed by all of its descendants.
        fun buildTrieRecursive(
            nodeOffset: Long,
            node: Buffer,
            byteStringOffset: Int,
            byteStrings: ArrayList<ByteString>,
            fromIndex: Int,
            toIndex: Int,
            indexes: ArrayList<Int>,
        ) {
            require(fromIndex < toIndex)
            for (i in fromIndex until toIndex) {
                require(byteStrings.get(i).size >= byteStringOffset)
            }

            var from = byteStrings.get(fromIndex)
            val to = byteStrings.get(toIndex - 1)

            var prefixIndex = -1
            val start: Int
            // A string that ends exactly at this offset sorts first and is a prefix of the rest.
            // Its index becomes the node's prefixIndex and the run starts after it; otherwise
            // prefixIndex stays -1.
            if (byteStringOffset == from.size) {
                prefixIndex = indexes.get(fromIndex)
                start = fromIndex + 1
                from = byteStrings.get(start)
            } else {
                start = fromIndex
            }

            // If the first and last bytes at this offset differ, a select node is needed. If they
            // are equal, sorted order means every string shares that byte, so a scan node is
            // written.
            if (from[byteStringOffset] != to[byteStringOffset]) {
                // Sorted order keeps equal bytes adjacent, so each change between neighbours adds
                // a choice; for example, bytes a, a, b, c give 3.
                var selectChoiceCount = 1
                for (i in start + 1 until toIndex) {
                    if (byteStrings.get(i - 1)[byteStringOffset] !=
                        byteStrings.get(i)[byteStringOffset]
                    ) {
                        selectChoiceCount++
                    }
                }

                // Children start after two header ints, one int per choice byte and one per
                // result. For example, nodeOffset 0 with an empty buffer and 3 choices gives 8.
                val childNodesOffset = nodeOffset + node.size / 4 + 2 + selectChoiceCount * 2

                node.writeInt(selectChoiceCount)
                node.writeInt(prefixIndex)

                for (i in start until toIndex) {
                    val rangeByte = byteStrings.get(i)[byteStringOffset]
                    if (i == start || rangeByte != byteStrings.get(i - 1)[byteStringOffset]) {
                        // Bytes are stored unsigned, so byte -1 is written as 255.
                        node.writeInt(rangeByte.toInt() and 0xff)
                    }
                }

                val childNodes = Buffer()
                var rangeStart = start
                while (rangeStart < toIndex) {
                    val rangeByte = byteStrings.get(rangeStart)[byteStringOffset]
                    val rangeEnd = (rangeStart + 1).let { i ->
                        (i until toIndex).find { rangeByte != byteStrings.get(it)[byteStringOffset] } ?: toIndex
                    }

                    // The result is negated when it points to a child, which keeps pointers apart
                    // from non-negative indexes. The pointer is the absolute offset where the next
                    // child will be appended in childNodes.
                    if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings.get(
                        rangeStart
                    ).size
                    ) {
                        // The range we're going to write has one element. Terminate the trie.
                        node.writeInt(indexes.get(rangeStart))
                    } else {
                        // Otherwise point to a child node and continue the trie there.
                        node.writeInt((((childNodesOffset + childNodes.size / 4).toInt()) * -1))
                        buildTrieRecursive(
                            nodeOffset = childNodesOffset,
                            node = childNodes,
                            byteStringOffset = byteStringOffset + 1,
                            byteStrings = byteStrings,
                            fromIndex = rangeStart,
                            toIndex = rangeEnd,
                            indexes = indexes,
                        )
                    }
                    rangeStart = rangeEnd
                }

                node.writeAll(childNodes)
            } else {
                // The run of elements has a common prefix, build a trie prefix node.
                var prefixLength = 0

                val firstEnd = from.size
                val lastEndOffset = to.size
                val commonEnd = minOf(firstEnd, lastEndOffset)
                var j = byteStringOffset
                while (j < commonEnd) {
                    if (from[j] != to[j]) {
                        break
                    }
                    prefixLength++
                    j++
                }

                // A scan node holds two header ints, prefixLength bytes and one result. With
                // nodeOffset 0, an empty buffer and prefixLength 3, the child starts at 6.
                val trieNodeOffset = nodeOffset + node.size / 4 + 2 + prefixLength + 1

                // The negated length marks a scan node, as opposed to a select node's positive
                // choice count.
                node.writeInt(prefixLength * -1)
                node.writeInt(prefixIndex)

                var commonByteOffset = byteStringOffset
                val endOffset = commonByteOffset + prefixLength
                while (commonByteOffset < endOffset) {
                    node.writeInt(from[commonByteOffset].toInt() and 0xff)
                    commonByteOffset++
                }

                // When only one string is left, the prefix must consume it fully and its index
                // becomes the result.
                if (start + 1 == toIndex) {
                    // This was the last term.
                    check(byteStringOffset + prefixLength == byteStrings.get(start).size)
                    node.writeInt(indexes.get(start))
                } else {
                    // Continue by writing a transition node.
                    val childNodes = Buffer()
                    // The pointer is negated like select-node pointers. childNodes is still empty
                    // here, so it points exactly at trieNodeOffset.
                    node.writeInt((((trieNodeOffset + childNodes.size / 4).toInt()) * -1))
                    buildTrieRecursive(
                        nodeOffset = trieNodeOffset,
                        node = childNodes,
                        byteStringOffset = byteStringOffset + prefixLength,
                        byteStrings = byteStrings,
                        fromIndex = start,
                        toIndex = toIndex,
                        indexes = indexes,
                    )
                    node.writeAll(childNodes)
                }
            }
        }
    }
}
