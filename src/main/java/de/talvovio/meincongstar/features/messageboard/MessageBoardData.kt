/*
 * Holds the messages for the message board together with two display flags, and is created through
 * MessageBoardDataBuilder. The nested ImageAlignment enum turns alignment strings into the values
 * that Message uses for its teaser image. Equality and hash cover the list and both flags, so two
 * instances match only when their messages are equal element by element in the same order.
 */
package de.talvovio.meincongstar.features.messageboard

class MessageBoardData(
    val messages: List<Message>,
    val isShowMessageBoard: Boolean,
    val isShowCircleIndicator: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageBoardData) return false

        if (messages != other.messages) return false
        if (isShowMessageBoard != other.isShowMessageBoard) return false
        if (isShowCircleIndicator != other.isShowCircleIndicator) return false

        return true
    }

    override fun hashCode(): Int {
        var result = messages.hashCode()
        // Each Boolean hashes as 1 or 0 and is mixed in with the factor 31 after the list hash.
        result = 31 * result + (if (isShowMessageBoard) 1 else 0)
        result = 31 * result + (if (isShowCircleIndicator) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MessageBoardData(messages=$messages, showMessageBoard=$isShowMessageBoard, " +
                "showCircleIndicator=$isShowCircleIndicator)"
    }

    enum class ImageAlignment constructor(val alignment: String) {
        RIGHT("RIGHT"), LEFT("LEFT");

        companion object {
            /**
             * Returns the constant whose alignment string equals the input exactly, including
             * case. null, or any other string such as "right", gives null.
             */
            fun fromAlignment(alignment: String?): ImageAlignment? {
                for (imgAlign in ImageAlignment.values()) {
                    if (imgAlign.alignment == alignment) {
                        return imgAlign
                    }
                }
                return null
            }
        }
    }

    /**
     * Defaults to an empty list with both flags false, so calling build() without any setters
     * yields an empty, hidden board.
     */
    class MessageBoardDataBuilder {
        private var messages: List<Message> = emptyList()
        private var isShowMessageBoard: Boolean = false
        private var isShowCircleIndicator: Boolean = false

        fun setMessages(messages: List<Message>) = apply { this.messages = messages }

        fun setShowMessageBoard(showMessageboard: Boolean) =
            apply { this.isShowMessageBoard = showMessageboard }

        fun setShowCircleIndicator(showCircleIndicator: Boolean) =
            apply { this.isShowCircleIndicator = showCircleIndicator }

        fun build(): MessageBoardData {
            return MessageBoardData(messages, isShowMessageBoard, isShowCircleIndicator)
        }

        override fun toString(): String {
            return "MessageBoardData.MessageBoardDataBuilder(messages=$messages, " +
                    "showMessageBoard=$isShowMessageBoard, showCircleIndicator=$isShowCircleIndicator)"
        }
    }

    companion object {
        fun newBuilder() = MessageBoardDataBuilder()
    }
}
