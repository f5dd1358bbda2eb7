package de.talvovio.meincongstar.features.productchange.data

import android.os.Parcelable
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.components.DataVolumeIndicator
import kotlinx.parcelize.Parcelize
import obfuscated.DiscountItem
import obfuscated.Price

/**
 * The products the selected contract can change to, by kind, with that contract. Parcelable, so the
 * screens of the change hand it on in their arguments and saved state.
 */
@Parcelize
data class ProductChangeData(
    val currentContract: CurrentContract,
    val prepaidProducts: List<Product>,
    val postpaidProducts: List<Product>,
    val createdAt: Long = 0L,
) : Parcelable {

    /** Postpaid first, as the selection shows them unfiltered. */
    val products: List<Product> get() = postpaidProducts + prepaidProducts

    /** The contract whose product is changed. */
    @Parcelize
    data class CurrentContract(
        val contractId: String,
        val contractNumber: String,
        val name: String,
        val productType: ProductType,
        val isFlex: Boolean,
        val isPartnerCard: Boolean,
        /** What the tariff includes and its monthly price, as the current product card shows them. */
        val contingents: List<String> = emptyList(),
        val price: Price? = null,
    ) : Parcelable

    /** One product to change to, as its page shows it. */
    @Parcelize
    data class Product(
        val id: String,
        val type: ProductType,
        val headline: String,
        val subHeadline: String?,
        val dataVolume: DataVolumeIndicator?,
        val price: Price,
        val footnotes: List<DiscountItem>,
        val partnerProductId: String?,
        val deeplink: String?,
        val isFlagged: Boolean?,
        /** Where a device is bought with the tariff (the contract's device purchase link). */
        val devicePurchaseUrl: String? = null,
    ) : Parcelable {
        val hasDevicePurchase get() = devicePurchaseUrl != null

        /** A tariff on a promotional price is shown as a campaign. */
        val isCampaign get() = price.promotionalOffer

        /** A deep link may name the partner tariff of a product, opened as a product of its own. */
        val optionId get() = partnerProductId

        /** Every tariff the list offers is ordered in the app; its web page is the deep link. */
        val isPurchasable get() = true
        val externalUrl get() = deeplink
    }

    /** The contract an ordered change leads to. */
    @Parcelize
    data class SuccessorContract(
        val name: String?,
        val startDate: String?,
        val orderDate: String?,
        val homespot: Boolean = false,
        val type: ProductType? = null,
    ) : Parcelable
}
