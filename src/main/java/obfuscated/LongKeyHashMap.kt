package obfuscated

/**
 * Open-addressing map from Long keys. Each slot has one control byte: below 128 is a full slot
 * holding h2, 128 is empty, 254 is deleted, and 0xFF is the sentinel after the last slot.
 */
class LongKeyHashMap<V> : LongKeyMapBase<V>{

    /**
     * The number of empty slots that may still be filled before a rehash. Reusing deleted slots
     * does not count.
     */
    var growthLeft = 0

    /**
     * Construct an empty [LongKeyHashMap] with the specified [capacity].
     *
     * @param capacity The number of key-values pairs that should be supported by the map without resizing.
     */
    constructor(capacity: Int = 6) : super(0) {
        require(capacity >= 0) { "Capacity must be a positive value." }

        this.allocate(ControlByteUtils.unloadedCapacity(capacity))
    }

    /**
     * findIndex returns the existing slot for a known key, so a duplicate key overwrites its value
     * and leaves size unchanged.
     */
    fun put(
        key: Long,
        value: V,
    ) {
        val index = findIndex(key)
        this.keys[index] = key
        values[index] = value
    }

    fun findIndex(key: Long): Int {
        // h1 (upper 25 bits) picks the first slot. h2 (lower 7 bits) is stored in the control
        // byte, so a full byte is always below 128.
        val hash = key.hashCode() * -862048943
        val rawHash = hash xor (hash shl 16)
        val h1 = rawHash ushr 7
        val h2 = (rawHash and 0x7f).toLong()
        val fasterMod = mask
        var indexBySlot = h1 and fasterMod
        var probeCount = 0
        while (true) {
            val currentWordIndex =
                indexBySlot shr 3 // The index of the Long holding this slot's control byte.
            val shift =
                (indexBySlot and 7) shl 3 // The offset of that control byte within the Long.

            // Reads the 8 control bytes starting at this slot, which may span two Longs;
            // the mask avoids shifting by 64 when shift == 0.
            val partialLSB = control[currentWordIndex] ushr shift
            var partialMSB = control[currentWordIndex + 1] shl (64 - shift)
            partialMSB = partialMSB and (-shift.toLong() shr 63)
            val metadataWord = partialLSB or partialMSB

            // XOR with h2 repeated in every byte zeroes the matching bytes, and the zero-byte test
            // then sets bit 7 of each. False hits are possible, which is why the key itself is
            // compared.
            var matchBitMask = metadataWord xor (h2 * 0x0101010101010101L)
            matchBitMask =
                matchBitMask.inv() and (matchBitMask - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80

            while (matchBitMask != 0L) {
                val offsetInGroup = java.lang.Long.numberOfTrailingZeros(matchBitMask) shr 3
                // Infix `and` binds looser than `+`, so the sum is masked.
                val candidateIndex = indexBySlot + offsetInGroup and fasterMod // Wraps around the table.

                if (keys[candidateIndex] == key) {
                    return candidateIndex
                }

                matchBitMask =
                    matchBitMask and (matchBitMask - 1) // Clear the least-significant set bit.
            }

            // A group holding an empty slot ends the probe sequence, so the key is inserted.
            val maskEmpty = metadataWord.inv() shl 6
            // Shifting by 6 tests bit 1, so only 128 (empty) counts here; 254 and 0xFF do not.
            val lowestEmpty = maskEmpty and metadataWord and -0x7f7f7f7f7f7f7f80

            if (lowestEmpty != 0L) {
                var index = findEmptySlot(h1)
                // With no growth left, only a deleted slot (254) may be reused. Otherwise the
                // table is rehashed and the slot searched again.
                if (growthLeft == 0) {
                    val controlValueAtIndex = control[index shr 3] shr ((index and 7) shl 3) and 0xFF.toLong()
                    if (controlValueAtIndex != 254L) {
                        rehash()
                        index = findEmptySlot(h1)
                    }
                }

                size++

                val currentControl = control
                val controlAtIndex = currentControl[index shr 3]

                val shift1 = (index and 7) shl 3

                // Taking an empty slot uses up growth, reusing a deleted one does not.
                growthLeft -= if (((controlAtIndex shr shift1) and 0xFFL) == 128L) 1 else 0

                val fasterMod1 = mask
                val valueToWrite = (controlAtIndex and (0xFF.toLong() shl shift1).inv()) or
                        (h2 shl shift1)
                currentControl[index shr 3] = valueToWrite // 8 ctrl entries in each Long
                // For slots below 7 this second write lands on the mirror word after the sentinel,
                // so wrapped group reads see the new byte. For any other slot it rewrites the
                // slot's own word.
                currentControl[(((index - 7) and fasterMod1) + (fasterMod1 and 7)) shr 3] = valueToWrite

                return index
            }

            probeCount += 8
            indexBySlot =
                indexBySlot + probeCount and fasterMod // Wraps around the table.
        }
    }

    private fun rehash() {
        val fastMod = mask
        // This is an unsigned check that live entries fill at most 25/32 of the slots. Example:
        // mask 127 allows size 99 (3168 ≤ 3175) but not 100.
        if (fastMod > 8 &&
            java.lang.Long.compare((size * 32L) xor Long.MIN_VALUE, (fastMod * 25L) xor Long.MIN_VALUE) <= 0
        ) {
            // Few live entries for this capacity: drop the deleted slots in place instead of growing.
            val copyOldMetadata = control
            val keyArray = keys
            val valueArray = values
            ControlByteUtils.prepareForCleanup(copyOldMetadata, fastMod)

            var firstDeletedIndex = -1

            var i = 0
            while (i != fastMod) {
                val wordIndex = i shr 3
                val shiftControl = (i and 7) shl 3
                val indexSlotMask = (copyOldMetadata[wordIndex] shr shiftControl) and 0xFF.toLong()

                // Here 128 is a free slot and 254 an entry still to place. Placed entries and the
                // sentinel are skipped.
                if (indexSlotMask == 128L) {
                    firstDeletedIndex = i
                    i++
                    continue
                }
                if (indexSlotMask != 254L) {
                    i++
                    continue
                }

                val hash = keyArray[i].hashCode() * -862048943
                val rawHash = hash xor (hash shl 16)
                val h1 = rawHash ushr 7
                val h2 = (rawHash and 0x7f).toLong()

                val targetIndex = findEmptySlot(h1)
                val index = h1 and fastMod

                // The entry can stay if its old and new slots lie in the same 8-slot group counted
                // from its home slot.
                if (((targetIndex - index) and fastMod) / 8 == ((i - index) and fastMod) / 8) {
                    // The entry stays in its probe group, only its control byte is restored.
                    copyOldMetadata[wordIndex] =
                        (h2 shl shiftControl) or (copyOldMetadata[wordIndex] and (0xFFL shl shiftControl).inv())
                    // Refreshes the mirror word from slots 0..6 and sets its eighth byte to 128.
                    copyOldMetadata[copyOldMetadata.size - 1] =
                        (copyOldMetadata[0] and 0xffffffffffffffL) or Long.MIN_VALUE
                    i++
                    continue
                }

                val targetWordIndex = targetIndex shr 3
                val targetControl = copyOldMetadata[targetWordIndex]
                val targetShift = (targetIndex and 7) shl 3
                if (((targetControl shr targetShift) and 0xFFL) == 128L) {
                    // The target slot is empty: move the entry there and free its old slot.
                    copyOldMetadata[targetWordIndex] =
                        (targetControl and (0xFFL shl targetShift).inv()) or (h2 shl targetShift)
                    copyOldMetadata[wordIndex] =
                        (copyOldMetadata[wordIndex] and (0xFFL shl shiftControl).inv()) or (128L shl shiftControl)

                    keyArray[targetIndex] = keyArray[i]
                    keyArray[i] = 0L
                    valueArray[targetIndex] = valueArray[i]
                    valueArray[i] = null

                    firstDeletedIndex = i
                } else {
                    // The target slot holds another entry still to be rehashed: swap both through a free slot.
                    copyOldMetadata[targetWordIndex] =
                        (h2 shl targetShift) or (targetControl and (0xFFL shl targetShift).inv())

                    // A free slot serves as scratch space for the three-way swap. One is searched
                    // for after i if none has been seen yet.
                    if (firstDeletedIndex == -1) {
                        firstDeletedIndex = ControlByteUtils.findFreeSlot(copyOldMetadata, i + 1, fastMod)
                    }

                    keyArray[firstDeletedIndex] = keyArray[targetIndex]
                    keyArray[targetIndex] = keyArray[i]
                    keyArray[i] = keyArray[firstDeletedIndex]

                    valueArray[firstDeletedIndex] = valueArray[targetIndex]
                    valueArray[targetIndex] = valueArray[i]
                    valueArray[i] = valueArray[firstDeletedIndex]

                    // Together with the i++ below, this revisits slot i, which now holds the entry
                    // swapped in from the target.
                    i--
                }

                copyOldMetadata[copyOldMetadata.size - 1] =
                    (copyOldMetadata[0] and 0xffffffffffffffL) or Long.MIN_VALUE

                i++
            }

            // Deleted slots were reclaimed, so the growth budget is recomputed from live entries.
            growthLeft = ControlByteUtils.loadedCapacity(mask) - size
            return
        }

        val newCapacity = ControlByteUtils.nextCapacity(mask)
        // The old arrays are captured first, because allocate replaces control, keys and values.
        val oldControl = control
        val oldMaskK = keys
        val oldMaskV = values
        val oldMask = mask

        allocate(newCapacity)

        val newControl = control
        val newKeys = keys
        val newValues = values
        val fasterMod = mask

        for (oldMaskIndex in 0 until oldMask) {
            // Copy over full slots for mapping
            if ((oldControl[oldMaskIndex shr 3] shr ((oldMaskIndex and 7) shl 3) and 0xFF.toLong()) < 128L) {
                val key = oldMaskK[oldMaskIndex]

                val hash = key.hashCode() * -862048943
                val rawHash = hash xor (hash shl 16)
                // The new table holds no duplicates or deleted slots, so the first free slot is
                // enough and no key comparison is needed.
                val indexBySlot = findEmptySlot(rawHash ushr 7)
                val shiftControl = (indexBySlot and 7) shl 3
                val valueToWrite = (rawHash and 0x7f).toLong() shl shiftControl or
                        (newControl[indexBySlot shr 3] and (0xFFL shl shiftControl).inv())

                newControl[indexBySlot shr 3] = valueToWrite
                newControl[(((indexBySlot - 7) and fasterMod) + (fasterMod and 7)) shr 3] = valueToWrite

                newKeys[indexBySlot] = key
                newValues[indexBySlot] = oldMaskV[oldMaskIndex]
            }
        }
    }

    /**
     * Returns the first slot that is empty or deleted. The loop ends only when one is found.
     */
    fun findEmptySlot(hash: Int): Int {
        val mask = mask

        var indexBySlot = hash and mask
        var i = 0
        while (true) {
            // See comment in [findIndex]
            val lowWord = control[indexBySlot shr 3]
            val shift = (indexBySlot and 7) shl 3
            val partialLSB = lowWord ushr shift
            val partialMSB = (control[(indexBySlot shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63)
            val metadataWord = partialLSB or partialMSB
            // Shifting by 7 tests bit 0, so 128 and 254 qualify but the sentinel 0xFF does not.
            var maskEmpty = metadataWord.inv() shl 7
            maskEmpty = maskEmpty and metadataWord and -0x7f7f7f7f7f7f7f80
            if (maskEmpty != 0L) {
                val offsetInGroup = java.lang.Long.numberOfTrailingZeros(maskEmpty) shr 3
                return (indexBySlot + offsetInGroup) and mask
            }

            i += 8
            // The step grows by 8 each round, giving offsets 8, 24, 48… from the start.
            indexBySlot = (indexBySlot + i) and mask
        }
    }

    /**
     * Allocates the backing map metadata and key/value arrays.
     *
     * @param capacity Target capacity of the map.
     */
    fun allocate(capacity: Int) {
        // Zero gives no slots and the shared EMPTY_GROUP; any other capacity gets at least 7
        // slots.
        val newCapacity = if (capacity > 0) maxOf(7, ControlByteUtils.normalizeCapacity(capacity)) else 0

        mask = newCapacity
        control = if ((newCapacity == 0)) {
            ControlByteUtils.EMPTY_GROUP
        } else {
            // One control byte per slot, plus the sentinel and an 8-byte mirror, rounded to whole
            // Longs. Capacity 7 gives 2 words and capacity 15 gives 3.
            LongArray(((newCapacity + 15) and 7.inv()) shr 3).apply { resetControlBytes() }
        }

        // Marks the control byte that follows the last slot.
        val sentinelWord = newCapacity shr 3
        val sentinelMask = 0xFFL shl ((newCapacity and 7) shl 3)
        // Sets the sentinel byte to 0xFF.
        control[sentinelWord] = (control[sentinelWord] and sentinelMask.inv()) or sentinelMask

        // size is kept, so when the table grows the budget accounts for the entries about to be
        // reinserted.
        growthLeft = ControlByteUtils.loadedCapacity(mask) - size
        keys = LongArray(newCapacity)
        values = arrayOfNulls<Any>(newCapacity)
    }
}
