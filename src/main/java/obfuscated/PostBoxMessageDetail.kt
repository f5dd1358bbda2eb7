/*
 * Holds one postbox message with its attachments; date may be null, and attachment sizes are
 * strings.
 */
package obfuscated

data class PostBoxMessageDetail(
    val id: String,
    val date: String?,
    val subject: String,
    val body: String,
    val attachments: List<PostBoxAttachment>
) {
    data class PostBoxAttachment(
        val id: String,
        val fileName: String,
        val mimeType: String,
        val fileSize: String
    )
}
