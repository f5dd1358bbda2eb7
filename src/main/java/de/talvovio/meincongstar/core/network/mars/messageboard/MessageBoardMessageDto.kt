/*
 * Describes one message-board entry with a required id, title, description and tracking data. Its
 * layout width, images, action link and badge are optional and default to null. The nested Action,
 * Image and TrackingData types hold its grouped parts.
 */
package de.talvovio.meincongstar.core.network.mars.messageboard

import androidx.annotation.Keep

@Keep
data class MessageBoardMessageDto(
    val id: String,
    val title: String,
    val description: String,
    val textMaxWidth: Double? = null,

    val teaserImage: Image? = null,
    val backgroundImage: Image? = null,
    val action: Action? = null,
    val badge: String? = null,

    val trackingData: TrackingData
) {

    @Keep
    data class Action(
        val label: String,
        val url: String
    )

    @Keep
    data class Image(
        val mimeType: String,
        val url: String
    )

    /**
     * Of these tracking fields, only customerProcess and incidentType may be left out, defaulting
     * to null.
     */
    @Keep
    data class TrackingData(
        val templateName: String,
        val listPosition: String,
        val variant: String,
        val customerProcess: String? = null,
        val incidentType: String? = null
    )
}
