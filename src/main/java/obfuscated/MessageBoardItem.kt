package obfuscated

/**
 * A message of the dashboard's message board: its texts, its images, the action it offers and
 * what tracking reports about it. Images, action and badge are optional.
 */
data class MessageBoardItem(
    val id: String,
    val title: String,
    val description: String,
    val textMaxWidth: Double?,
    val teaserImage: Image?,
    val backgroundImage: Image?,
    val action: Action?,
    val badge: String?,
    val trackingData: TrackingData,
) {
    data class Image(
        val mimeType: String,
        val url: String,
    )

    data class Action(
        val label: String,
        val url: String,
    )

    /** customerProcess is the only optional tracking field. */
    data class TrackingData(
        val templateName: String,
        val listPosition: String,
        val variant: String,
        val customerProcess: String?,
    )
}
