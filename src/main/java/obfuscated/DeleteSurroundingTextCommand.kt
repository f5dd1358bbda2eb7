/*
 * Edit command that removes text on both sides of the current selection while leaving the selected
 * text itself in place. The constructor rejects negative lengths. Both deletions guard against Int
 * overflow and are clamped to the buffer bounds.
 */
package obfuscated

/**
 * Deletes [lengthBeforeCursor] characters before the selection and [lengthAfterCursor]
 * characters after it.
 */
class DeleteSurroundingTextCommand(
    val lengthBeforeCursor: Int,
    val lengthAfterCursor: Int
) : EditCommand {
    init {
        // Fails at construction, so applyTo can rely on both lengths being zero or more.
        require(lengthBeforeCursor >= 0 && lengthAfterCursor >= 0) {
            "Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, were " +
                "$lengthBeforeCursor and $lengthAfterCursor respectively."
        }
    }

    override fun applyTo(buffer: EditingBuffer) {
        // Removing the text after the selection first leaves every position before it unchanged,
        // so selectionStart, read below, still points at the same text.
        val end = buffer.selectionEnd + lengthAfterCursor
        buffer.delete(
            buffer.selectionEnd,
            // on overflow, delete up to the end of the buffer
            (if ((buffer.selectionEnd xor end) and (lengthAfterCursor xor end) < 0) {
                buffer.length
            } else {
                end
            }).coerceAtMost(buffer.length)
        )
        // For example, selectionStart 2 with lengthBeforeCursor 5 gives -3, which is clamped to 0,
        // so only the range from 0 to 2 is deleted.
        val start = buffer.selectionStart - lengthBeforeCursor
        buffer.delete(
            // on overflow, delete from the start of the buffer
            (if ((buffer.selectionStart xor start) and (lengthBeforeCursor xor buffer.selectionStart) < 0) 0 else start)
                .coerceAtLeast(0),
            buffer.selectionStart
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteSurroundingTextCommand) return false
        if (lengthBeforeCursor != other.lengthBeforeCursor) return false
        if (lengthAfterCursor != other.lengthAfterCursor) return false
        return true
    }

    /**
     * Combines both lengths the way equals compares them. For example, lengths 2 and 3 hash to 31
     * * 2 + 3 = 65.
     */
    override fun hashCode(): Int {
        var result = lengthBeforeCursor
        result = 31 * result + lengthAfterCursor
        return result
    }

    override fun toString(): String {
        return "DeleteSurroundingTextCommand(lengthBeforeCursor=$lengthBeforeCursor, " +
            "lengthAfterCursor=$lengthAfterCursor)"
    }
}
