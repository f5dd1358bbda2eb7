/*
 * Iterates a Long progression from first to last by step, deciding emptiness once, up front.
 */
package obfuscated

import kotlin.collections.LongIterator

class LongProgressionIterator(first: Long, last: Long, step: Long) : LongIterator() {

    val step: Long = step
    var hasNext: Boolean
    var next: Long
    val last: Long

    init {
        this.last = last
        var hasElements = true
        // Empty when the step points away from last: for example, first 1, last 0 and step 2.
        if (if (step > 0) first > last else first < last) {
            hasElements = false
        }
        this.hasNext = hasElements
        // An empty iterator parks next at last, so the first nextLong call reaches the exhausted
        // branch and throws.
        this.next = if (hasElements) first else last
    }

    override fun hasNext(): Boolean {
        return this.hasNext
    }

    override fun nextLong(): Long {
        val value = this.next
        // last is returned once and then hasNext is cleared; for example, 1 to 5 with step 2
        // yields 1, 3, 5.
        if (value == this.last) {
            if (!this.hasNext) {
                throw NoSuchElementException()
            }
            this.hasNext = false
        } else {
            this.next += step
        }
        return value
    }
}
