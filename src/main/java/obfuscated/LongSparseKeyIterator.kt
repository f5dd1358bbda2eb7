/*
 * Walks a LongSparseArray's keys in index order, moving position forward by one on each nextKey
 * call.
 */
package obfuscated

import android.util.LongSparseArray

class LongSparseKeyIterator(val array: LongSparseArray<Any?>) : KeyIterator() {
    var position = 0
    override fun hasNext(): Boolean = position < array.size()
    override fun nextKey(): kotlin.Long = array.keyAt(position++)
}
