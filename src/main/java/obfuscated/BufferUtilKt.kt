package obfuscated

/**
 * Lowercase hex digit bytes, so the index equals the nibble value: HEX_DIGITS[10] is 'a'.
 */
val HEX_DIGITS: ByteArray =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        .joinToString(separator = "") { it.toString() }
        .toByteArray(Charsets.UTF_8)

/**
 * Reads [l] bytes as UTF-8 and skips the line terminator that follows; a '\r' right before it is
 * treated as part of a "\r\n" terminator.
 */
fun Buffer.readLine(l: Long): String {
    // [l] is the index of the '\n'. For "ab\r\n" with l = 3, byte 2 is '\r', so "ab" is returned
    // and two bytes are skipped. l = 0 yields "" and skips one byte.
    return when {
        // The l > 0 check keeps this from reading index -1 when the line is empty.
        l > 0 && this[l - 1] == 13.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = readString(l - 1, Charsets.UTF_8)
            skip(2)
            result
        }

        else -> {
            // Read everything until '\n', then skip the '\n'.
            val result = readString(l, Charsets.UTF_8)
            skip(1)
            result
        }
    }
}

/**
 * Matches the next bytes of this buffer against the trie of [options] without consuming them.
 *
 * Returns the value reached at the end of the matched path, or the last prefix index seen (or -1)
 * when the bytes stop matching. If the buffer ends before the match is decided, returns -2 when
 * [allowTruncated] is set.
 */
fun Buffer.commonSelect(options: ByteStringList, allowTruncated: Boolean): Int {
    // An empty buffer cannot decide any match.
    val head = head ?: return if (allowTruncated) -2 else -1

    var segment: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    var triePos = 0
    var prefixIndex = -1

    navigate@ while (true) {
        // Each trie node starts with two ints: scan length (negative) or select choice count, then
        // a prefix index (-1 if none).
        val trie = options.trie
        val scanOrSelect = trie[triePos]
        val possiblePrefixIndex = trie[triePos + 1]
        // triePos now points past the node header, at the scan bytes or select choices.
        triePos += 2
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        // The buffer is exhausted.
        if (segment == null) {
            break@navigate
        }

        var nextStep = 0
        var nextPos = pos
        if (scanOrSelect < 0) {
            // Scan: the next bytes must match the trie byte for byte.
            val trieLimit = -scanOrSelect + triePos
            while (true) {
                nextPos = pos + 1
                // Masking makes the byte unsigned, matching the trie's 0..255 ints.
                val byte = data[pos].toInt() and 0xff
                val nextTriePos = triePos + 1
                if (byte != trie[triePos]) return prefixIndex
                val scanComplete = nextTriePos == trieLimit
                if (nextPos == limit) {
                    // Continue in the next segment.
                    segment = segment!!.next!!
                    nextPos = segment.pos
                    limit = segment.limit
                    data = segment.data
                    // Segments form a ring, so coming back to head means the buffer is used up.
                    if (segment === head) {
                        // If the buffer ends partway through a scan, the outcome is undecided and
                        // falls through to the truncated result.
                        if (!scanComplete) break@navigate
                        segment = null
                    }
                }
                if (scanComplete) {
                    nextStep = trie[nextTriePos]
                    break
                }
                pos = nextPos
                triePos = nextTriePos
            }
        } else {
            // Select: the next byte picks one of the listed choices.
            val selectChoiceCount = scanOrSelect
            nextPos = pos + 1
            val byte = data[pos].toInt() and 0xff
            // Choices take count slots and their steps follow at +count. With count 2, bytes are
            // at t and t+1, and steps at t+2 and t+3.
            val selectLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == selectLimit) return prefixIndex
                if (byte == trie[triePos]) {
                    nextStep = trie[triePos + selectChoiceCount]
                    if (nextPos == limit) {
                        // Continue in the next segment.
                        segment = segment!!.next!!
                        nextPos = segment.pos
                        limit = segment.limit
                        data = segment.data
                        if (segment === head) {
                            // The node reached is still entered, so its prefix index is recorded
                            // before the loop stops.
                            segment = null
                        }
                    }
                    break
                }
                triePos++
            }
        }

        // A non-negative step is a result value. A negative one is the negated trie position of
        // the next node.
        if (nextStep >= 0) return nextStep
        triePos = -nextStep
        pos = nextPos
    }

    // Reached only when the buffer ran out before a result was decided.
    return if (allowTruncated) -2 else prefixIndex
}
