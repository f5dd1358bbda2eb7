/*
 * Holds one mars message board entry as a mutable data class in which every field is nullable. A
 * builder collects the fields one setter at a time and passes them positionally to the
 * constructor. The action field is kept as a raw Gson JsonObject, aliased as m. Attachment is an
 * inner class, so each instance belongs to an enclosing MessageBoardResponse.
 */
package de.talvovio.meincongstar.features.messageboard.mars

import com.google.gson.JsonObject as m

/**
 * Wraps the returning DTO from a backend API request to mars
 */
data class MessageBoardResponse(
    var id: String?,
    var type: String?,
    var startTimestamp: Long?,
    var endTimestamp: Long?,
    var subject: String?,
    var summary: String?,
    var body: String?,
    var contractId: String?,
    var attachments: List<Attachment>?,
    var action: m?
) {
    companion object {
        @JvmStatic
        fun builder(): MessageBoardResponseBuilder {
            return MessageBoardResponseBuilder()
        }
    }

    /**
     * Every field starts null, and any field that is never set stays null in the built object.
     */
    class MessageBoardResponseBuilder {
        private var id: String? = null
        private var type: String? = null
        private var startTimestamp: Long? = null
        private var endTimestamp: Long? = null
        private var subject: String? = null
        private var summary: String? = null
        private var body: String? = null
        private var contractId: String? = null
        private var attachments: List<Attachment>? = null
        private var action: m? = null

        /**
         * Each setter returns the builder through apply, so calls can be chained. Most setters
         * take non-null values, but the two timestamp setters also accept null.
         */
        fun id(id: String) = apply { this.id = id }
        fun type(type: String) = apply { this.type = type }
        fun startTimestamp(startTimestamp: Long?) = apply { this.startTimestamp = startTimestamp }
        fun endTimestamp(endTimestamp: Long?) = apply { this.endTimestamp = endTimestamp }
        fun subject(subject: String) = apply { this.subject = subject }
        fun summary(summary: String) = apply { this.summary = summary }
        fun body(body: String) =
            apply { this.body = body }
        fun contractId(contractId: String) = apply { this.contractId = contractId }
        fun attachments(attachments: List<Attachment>) = apply { this.attachments = attachments }
        fun action(action: m) = apply { this.action = action }

        /**
         * Arguments are passed positionally in constructor order. Swapping two fields of the same
         * type, such as subject and summary, would still compile but fill the wrong properties.
         */
        fun build() = MessageBoardResponse(
            id,
            type,
            startTimestamp,
            endTimestamp,
            subject,
            summary,
            body,
            contractId,
            attachments,
            action
        )

        override fun toString(): String {
            return "MessageBoardResponse.MessageBoardResponseBuilder(id=" + id + ", type=" + type +
                ", startTimestamp=" + startTimestamp + ", endTimestamp=" + endTimestamp +
                ", subject=" + subject + ", summary=" + summary + ", body=" + body +
                ", contractId=" + contractId + ", attachments=" + attachments +
                ", action=" + action + ")"
        }
    }

    inner class Attachment {
        var mimeType: String? = null
        var url: String? = null
        var alignment: String? = null
        var identifier: String? = null
    }
}
