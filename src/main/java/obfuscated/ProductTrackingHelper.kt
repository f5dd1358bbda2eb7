/*
 * Sends product-change tracking events through the injected Tracking and holds parcelable data
 * describing a chosen product change. trackProductList reports a view event under a fixed
 * three-part path, joining the ids and flags into comma-separated strings. productTypeLabel maps a
 * product to one of three labels.
 */
package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.OrderDetails.AdditionalSim
import de.talvovio.meincongstar.features.productchange.data.OrderDetails.ProductOption.OptionSelection
import javax.inject.Inject
import kotlinx.parcelize.Parcelize

class ProductTrackingHelper @Inject constructor(
    val tracking: Tracking
) {

    /** The list of products to change to as viewed: their ids and, for each, whether options come with it ("1"). */
    fun trackProductList(trackingIds: List<String>, productAdditionalCards: List<String>) =
        tracking.trackViewEventWithParams(
            listOf("vertrag", "tarifwechsel", "tarifauswahl"),
            mapOf("product_id" to trackingIds.joinToString(","), "product_additional_cards" to productAdditionalCards.joinToString(",")),
        )

    /**
     * Parcelable so it can be passed in Bundles; product, totalPrice and additionalPrice may be
     * absent.
     */
    @Parcelize
    data class ProductChangeTrackingData(
        val conversationId: String,
        val sourceProductType: ProductType,
        val product: OrderDetails?,
        val totalPrice: Double?,
        val additionalPrice: Double?,
        val currentName: String,
        val currentId: String,
        val selectedOptions: List<OptionSelection>,
        val additionalSims: List<AdditionalSim>,
        val isPartnerCard: Boolean,
        val duration: Int
    ) : Parcelable

    companion object {

        /**
         * A name containing "Homespot" in any letter case wins over the type: "My homespot" with
         * PRE_PAID gives "homespot", a null name with PRE_PAID gives "prepaid", and every other
         * case gives "postpaid".
         */
        fun productTypeLabel(currentName: String?, sourceProductType: ProductType): String {
            return if (currentName?.contains("Homespot", true) == true) {
                "homespot"
            } else if (sourceProductType == ProductType.PRE_PAID) {
                "prepaid"
            } else {
                "postpaid"
            }
        }
    }
}
