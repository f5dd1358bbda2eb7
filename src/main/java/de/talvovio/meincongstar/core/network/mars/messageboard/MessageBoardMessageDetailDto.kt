/*
 * Models one message-board message from the network: an id, title and description, plus nested
 * content, an action and tracking data. Dynamic and legacy content are both nullable, so a message
 * may carry either, both or neither, and nothing here enforces a choice. Every type is a data
 * class that holds only fields.
 */
package de.talvovio.meincongstar.core.network.mars.messageboard

import androidx.annotation.Keep

@Keep
data class MessageBoardMessageDetailDto(
    val id: String,
    val title: String,
    val description: String,
    val dynamicMessageContent: DynamicMessageContent?,
    val legacyMessageContent: LegacyMessageContent?,
    val action: Action?,
    val trackingData: TrackingData,
) {
    @Keep
    data class DynamicMessageContent(
        val backgroundImage: Image?,
        val usps: List<Usp>?,
        val recurringPrice: Price?,
        val dataVolume: MessageBoardDataVolume?,
        val promotion: Promotion?,
        val transferSpeed: TransferSpeed?,
    ) {
        @Keep
        data class Usp(
            val type: String,
            val description: String,
            val additionalDescription: String?,
        )

        /**
         * Only `actual` is required, so a volume can exist without an original value to compare
         * against.
         */
        @Keep
        data class MessageBoardDataVolume(
            val actual: DataVolume,
            val original: DataVolume?,
        ) {
            @Keep
            data class DataVolume(
                val amount: Double,
                val unit: String,
            )
        }

        /**
         * All three fields are nullable, so a price may lack its original amount, its charged
         * amount or its label.
         */
        @Keep
        data class Price(
            val durationLabel: String?,
            val originalPrice: Double?,
            val chargedPrice: Double?,
        )

        @Keep
        data class Promotion(
            val prefix: String?,
            val value: String,
            val suffix: String?,
            val shape: String,
        )

        @Keep
        data class TransferSpeed(val maxDownload: MaxDownload) {
            @Keep
            data class MaxDownload(
                val amount: Double,
                val unit: String,
            )
        }
    }

    @Keep
    data class LegacyMessageContent(
        val bodyHtml: String,
        val detailImage: Image?,
    )

    @Keep
    data class Image(val mimeType: String, val url: String)

    @Keep
    data class Action(val label: String, val url: String)

    @Keep
    data class TrackingData(
        val templateName: String,
        val listPosition: String,
        val variant: String,
        val customerProcess: String? = null,
        val incidentType: String? = null,
    )
}
