/*
 * Immutable data for one message-board entry: id, title and description, plus optional dynamic or
 * legacy content, a link action and tracking fields.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DataVolumeIndicator
import java.util.Locale

data class MessageBoardMessageDetail(
    val id: String,
    val title: String,
    val description: String,
    val dynamicMessageContent: DynamicMessageContent?,
    val legacyMessageContent: LegacyMessageContent?,
    val action: Action?,
    val trackingData: TrackingData?,
) {
    data class Action(
        val label: String,
        val url: String,
    )

    data class LegacyMessageContent(
        val bodyHtml: String,
        val detailImage: Image?,
    )

    /**
     * Each part of the dynamic layout is nullable, so any subset of them can be present.
     */
    data class DynamicMessageContent(
        val backgroundImage: Image?,
        val usps: List<Usp>?,
        val recurringPrice: Price?,
        val dataVolume: DataVolumeIndicator?,
        val promotion: Promotion?,
        val transferSpeed: SpeedValue?,
    ) {
        data class Price(
            val durationLabel: String?,
            val originalPrice: Double?,
            val chargedPrice: Double?,
        ) {
            // The price texts are formatted here, but the results are not stored.
            init {
                if (chargedPrice != null) {
                    // Takes the integer part of Double.toString, so 12.99 gives "12".
                    chargedPrice.toString().split(".")[0]
                }
                // This also runs when only one of the two prices is null.
                if (chargedPrice != originalPrice) {
                    // Locale.GERMAN uses a comma as the decimal separator, so 19.9 becomes
                    // "19,90".
                    String.format(Locale.GERMAN, "%.2f", originalPrice)
                }
                if (chargedPrice != null) {
                    // Splitting on that comma keeps the two decimal digits, so 12.5 gives "50".
                    String.format(Locale.GERMAN, "%.2f", chargedPrice).split(",")[1]
                }
            }
        }

        data class Promotion(
            val prefix: String?,
            val value: String,
            val suffix: String?,
            val shape: PromotionShape?,
        )

        data class Usp(
            val type: String?,
            val description: String,
            val additionalDescription: String?,
        )
    }

    /**
     * A mimeType is kept beside the URL.
     */
    data class Image(
        val mimeType: String,
        val url: String,
    )

    data class TrackingData(
        val teaserName: String,
        val teaserPlacement: String,
        val teaserType: String,
        val teaserContent: String?,
    )
}
