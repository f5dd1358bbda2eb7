package obfuscated

internal object ControlByteUtils {
    val EMPTY_GROUP = longArrayOf(-9187201950435737345L, -0x1L)

    init {
        ScatterHashMap<Any?, Any?>(0)
    }

    /**
     * Leaves one slot in eight free, e.g. capacity 15 gives 14; capacity 7 allows 6.
     */
    fun maxLoadForCapacity(capacity: Int): Int {
        return if (capacity == 7) {
            6
        } else {
            capacity - (capacity / 8)
        }
    }

    /**
     * Inverse of maxLoadForCapacity, e.g. 14 slots give 13/7 + 14 = 15.
     */
    fun capacityForSlots(slots: Int): Int {
        return if (slots == 7) {
            8
        } else {
            ((slots - 1) / 7) + slots
        }
    }

    /**
     * Example: 7 gives 7, 8 gives 15; zero or negative gives 0.
     */
    fun bitMaskForCapacity(capacity: Int): Int {
        if (capacity <= 0) return 0
        // All bits set up to and including the highest set bit of capacity
        return -0x1 ushr Integer.numberOfLeadingZeros(capacity)
    }

    fun nextCapacity(capacity: Int): Int {
        // Keeps capacities of the form 2^n - 1: 0 → 6, 6 → 13, 7 → 15.
        return if (capacity == 0) 6 else capacity * 2 + 1
    }

    /**
     * Scans slots from hi up to but not including end; returns -1 if none is empty.
     */
    fun findFirstEmpty(metadata: LongArray, hi: Int, end: Int): Int {
        for (i in hi until end) {
            val metadataValue = metadata[i shr 3]
            // Slot i's control byte is byte (i mod 8) of long i/8, e.g. slot 10 is bits 16–23 of
            // metadata[1].
            val shiftForEmpty = (i and 0x7) shl 3
            val control = (metadataValue shr shiftForEmpty) and 0xFF
            // 0x80 marks an empty slot
            if (control == 0x80L) {
                return i
            }
        }
        return -0x1
    }

    /**
     * Converts full slots within [metadata] to deleted and deleted slots to empty, then restores
     * the sentinel byte and copies the first group into the last one.
     */
    fun convertSpecialToDeleted(metadata: LongArray, capacity: Int) {
        // Rounds up to whole 8-slot groups, e.g. capacity 15 gives 2.
        val groups = (capacity + 7) shr 3

        for (i in 0 until groups) {
            val value = metadata[i] and -0x7f7f7f7f7f7f7f80L
            metadata[i] = (value.inv() + (value ushr 7)) and -0x101010101010102L
        }

        val last = metadata.size - 2
        metadata[last] = (metadata[last] and 0x00ffffffffffffffL) or -0x100000000000000L
        // The final long must always equal group 0, so it is copied after every rewrite.
        metadata[metadata.size - 1] = metadata[0]
    }

    /**
     * Creates an empty map.
     */
    fun <K, V> createMap(): ScatterHashMap<K, V> = ScatterHashMap()
}
