/*
 * An immutable, serializable record of one message board entry, created through MessageBuilder and
 * passed between screens as an intent extra. equals and hashCode cover all seven fields, including
 * the nullable ones. Two messages are equal only when every field matches, and action is compared
 * through its own equals.
 */
package de.talvovio.meincongstar.features.messageboard

import java.io.Serializable

class Message(
    val title: String?,
    val subTitle: String?,
    val body: String?,
    private val teaserImageUrl: String?,
    private val teaserImageAlignment: MessageBoardData.ImageAlignment?,
    val detailImageUrl: String?,
    val action: MessageBoardAction?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (body != other.body) return false
        if (teaserImageUrl != other.teaserImageUrl) return false
        if (teaserImageAlignment != other.teaserImageAlignment) return false
        if (detailImageUrl != other.detailImageUrl) return false
        if (action != other.action) return false

        return true
    }

    /**
     * Folds the field hashes in declaration order as result = 31 * result + hash, using 0 for
     * null, so a message whose fields are all null hashes to 0. It must stay in step with equals.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (teaserImageUrl?.hashCode() ?: 0)
        result = 31 * result + (teaserImageAlignment?.hashCode() ?: 0)
        result = 31 * result + (detailImageUrl?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Message(title=$title, subTitle=$subTitle, body=$body, teaserImageUrl=$teaserImageUrl, " +
                "teaserImageAlignment=$teaserImageAlignment, detailImageUrl=$detailImageUrl, action=$action)"
    }

    /**
     * A mutable builder. Every field starts as null and stays null in the built Message unless its
     * setter is called.
     */
    class MessageBuilder {
        private var title: String? = null
        private var subTitle: String? = null
        private var body: String? = null
        private var teaserImageUrl: String? = null
        private var teaserImageAlignment: MessageBoardData.ImageAlignment? = null
        private var detailImageUrl: String? = null
        private var action: MessageBoardAction? = null

        /**
         * apply runs the assignment and returns this builder, which lets setter calls be chained.
         */
        fun setTitle(title: String?) = apply { this.title = title }
        fun setSubTitle(subTitle: String?) = apply { this.subTitle = subTitle }
        fun setBody(body: String?) = apply { this.body = body }
        fun setTeaserImageUrl(teaseUrl: String?) = apply { this.teaserImageUrl = teaseUrl }
        fun setTeaserImageAlignment(imageAlignment: MessageBoardData.ImageAlignment?) =
            apply { this.teaserImageAlignment = imageAlignment }

        fun setDetailImageUrl(detailUrl: String?) = apply { this.detailImageUrl = detailUrl }

        fun setAction(action: MessageBoardAction?) = apply { this.action = action }

        /**
         * Each call creates a new Message from the current values, so the builder can be reused
         * and later setter calls don't affect messages already built.
         */
        fun build(): Message {
            return Message(
                title,
                subTitle,
                body,
                teaserImageUrl,
                teaserImageAlignment,
                detailImageUrl,
                action
            )
        }

        override fun toString(): String {
            return "Message.MessageBuilder(title=$title, subTitle=$subTitle, body=$body, " +
                    "teaserImageUrl=$teaserImageUrl, teaserImageAlignment=$teaserImageAlignment, " +
                    "detailImageUrl=$detailImageUrl, action=$action)"
        }
    }

    companion object {
        fun newBuilder() = MessageBuilder()
    }
}
