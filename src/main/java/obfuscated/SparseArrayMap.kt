/*
 * Stores values by int index in an array that grows as needed and treats null slots as empty. size
 * counts the filled slots, and the iterator returns the non-null values in index order.
 */
package obfuscated

class SparseArrayMap<T> : BaseArrayMap<T>() {

    private var values: Array<Any?> = arrayOfNulls(20)
    private var size = 0

    override fun count() = size

    /**
     * An index past the end gives null rather than throwing.
     */
    override fun get(index: Int): T = values.getOrNull(index) as T

    override fun put(index: Int, value: T) {
        values = values.let { values ->
            if (values.size > index) {
                values
            } else {
                // Doubles the length until it is greater than the index, so a length of 20 with
                // index 50 grows through 40 to 80.
                var newSize = values.size
                while (newSize <= index) {
                    newSize *= 2
                }
                values.copyOf(newSize)
            }
        }
        // size grows only when a null slot is filled, so writing over a filled index keeps the
        // count the same.
        if (values[index] == null) {
            size++
        }
        values[index] = value
    }

    override fun iterator(): Iterator<T> = object : AbstractIterator<T>() {
        private var index = -1
        // Moves past null slots; once index reaches the array length, iteration ends.
        override fun computeNext() {
            // Skip empty slots
            while (++index < values.size && values[index] == null) {
            }
            if (index >= values.size) {
                done()
            } else {
                setNext(values[index] as T)
            }
        }
    }

    companion object
}
