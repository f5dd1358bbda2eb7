package de.talvovio.meincongstar.core.network.mars.postbox

import androidx.annotation.Keep
import java.time.ZonedDateTime

/**
 * A postbox message with its text and attachments.
 */
@Keep
data class PostBoxMessageDetailDto(
    val id: String,
    val date: ZonedDateTime? = null,
    val subject: String? = null,
    val body: String? = null,
    val attachments: List<AttachmentDto>? = null,
) {
    @Keep
    data class AttachmentDto(
        val id: String,
        val fileName: String,
        val mimeType: String? = null,
        /** In bytes. */
        val fileSize: Long = 0,
    )
}
