package de.talvovio.meincongstar.features.productchange.data

import android.os.Parcelable
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.components.DataVolumeIndicator
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import kotlinx.parcelize.Parcelize
import obfuscated.ChangeRequest
import obfuscated.DiscountItem
import obfuscated.Price

/**
 * One product to change to with all it offers (options, additional SIM cards, the flex partner) and
 * what has been chosen of it so far, as [ProductChangeMapper] builds it from the product's details.
 * Parcelable, so the screens of the change hand it on in their saved state.
 */
@Parcelize
data class OrderDetails(
    val id: String,
    val deeplink: String,
    val highlighted: Boolean?,
    val name: String,
    val recurringPrice: Price,
    val subtitle: String?,
    val notOrderableReason: Boolean,
    val homeSpotActive: Boolean,
    val type: ProductType,
    val presentation: ServicePresentation?,
    val usps: List<Usp>,
    val footnotes: List<DiscountItem>,
    val legalInfoBullets: List<PromotionItem>,
    val informationSheetUrl: String?,
    val earliestPossibleChangeDate: String?,
    val minContractDurationHint: String,
    val multiSim: OrderSimList?,
    val partnerProduct: OrderDetails?,
    val partnerProductIdMissingReason: String?,
    val cancelTerminationNotice: String?,
    val optionIds: Set<String>,
    val addedOptionIds: Set<String>,
    val dataVolume: DataVolumeIndicator?,
    val isFlexProduct: Boolean,
    val changeRequest: ChangeRequest?,
    val selectedAdditionalSims: List<AdditionalSim>,
    val durationInfo: DurationInfo?,
    val mainOptionGroups: List<ProductOption>,
    val mediaOptionGroups: List<ProductOption>,
    val dataOptionGroups: List<ProductOption>,
    val priceRows: List<PriceRow>?,
    val selectedOptionId: String?,
    val priceRows2: List<PriceRow>?,
    val optionGroups: List<ProductOption>,
    val createdAt: Long,
    /** Whether the contract being changed is a flex one (no minimum term). */
    val isCurrentContractFlex: Boolean = false,
) : Parcelable {

    // The names the configurator reads these under.
    val previousProduct: OrderDetails? get() = partnerProduct
    val productOptions: List<ProductOption> get() = optionGroups
    val productFootnotes: List<DiscountItem> get() = footnotes
    val dataOptionsError: List<ProductOption> get() = dataOptionGroups
    val optionsError: List<ProductOption> get() = mainOptionGroups
    val aboOptionsError: List<ProductOption> get() = mediaOptionGroups
    val paymentInformation: ChangeRequest? get() = changeRequest
    val telephonyAndSmsOptionId: String? get() = selectedOptionId
    val productName: String get() = name
    val productId: String get() = id
    val productType: ProductType get() = type
    val totalPrice: Price get() = recurringPrice
    val pibUrl: String? get() = informationSheetUrl
    val bulletPoints: List<Usp> get() = usps
    val header: ProductInfo? get() = durationInfo?.let { ProductInfo(it.title, it.subtitle) }
    val bookableOptions: List<PriceRow>? get() = priceRows2
    val termination: List<PriceRow>? get() = priceRows
    val data: List<ProductOption> get() = dataOptionGroups
    val tariff: List<ProductOption> get() = mainOptionGroups
    val subscription: List<ProductOption> get() = mediaOptionGroups
    val additionalSimOptions: OrderSimList? get() = multiSim
    val additionalSims: List<AdditionalSim> get() = selectedAdditionalSims

    /** A flex contract keeps flex chosen when it changes its tariff. */
    val isFlexPreSelected: Boolean get() = isCurrentContractFlex

    /** A selling point of the product (its data volume, its flat rates). */
    @Parcelize
    data class Usp(
        val type: OptionGroupType,
        val description: String?,
        val additionalDescription: String?,
        val originalDataVolume: String?,
        val dataVolume: String?,
    ) : Parcelable {
        /** The text of the selling point as a bullet. */
        val text: String get() = description.orEmpty()
    }

    /** A legal note or promotion line. */
    @Parcelize
    data class PromotionItem(
        val type: String?,
        val description: String,
    ) : Parcelable

    /** The additional SIM cards the product can come with, and their price. */
    @Parcelize
    data class OrderSimList(
        val name: String,
        val additionalSimCards: List<OrderSim>,
        val recurringPriceModel: Price,
        val recurringPrice: String,
        val footnotes: List<DiscountItem>?,
        val preselectionHint: String?,
        val info: String?,
        val legalInfos: List<PromotionItem>?,
        val warning: String?,
        val subtitle: String?,
    ) : Parcelable {
        // The names the configurator reads these under.
        val simOptions: List<OrderSim> get() = additionalSimCards
        val variants: List<OrderSim> get() = additionalSimCards
        val title: String get() = name
        val description: String? get() = subtitle
        val discountItems: List<DiscountItem>? get() = footnotes
        val price: Price get() = recurringPriceModel

        @Parcelize
        data class OrderSim(
            val label: String,
            val iccid: String,
            val simType: String,
        ) : Parcelable {
            val id: String get() = iccid
            val name: String get() = label
        }
    }

    /** An additional SIM card chosen from [multiSim]. */
    @Parcelize
    data class AdditionalSim(
        val multiSim: OrderSimList,
        val sim: OrderSimList.OrderSim,
    ) : Parcelable {
        /** The card as an option of its list: the card's id with the list's name, price and notes. */
        val simOption: SimOption get() = SimOption(sim.id, multiSim.name, multiSim.recurringPriceModel, multiSim.legalInfos)
        val variant: OrderSimList.OrderSim get() = sim
        val detail: OrderSimList get() = multiSim

        data class SimOption(val id: String, val name: String, val price: Price, val promotions: List<PromotionItem>?)
    }

    /**
     * One row of a choice between durations (termination period or flex) or between the telephony
     * and SMS tariffs: its name, price and what the price is for.
     */
    @Parcelize
    data class PriceRow(
        val productId: String,
        val name: String,
        val description: String,
        val price: String,
        val identifier: String? = null,
        val identifier2: String? = null,
    ) : Parcelable {
        // The names the configurator reads these under.
        val id: String get() = productId
        val title: String get() = name
        val priceInfo: String? get() = identifier2
    }

    @Parcelize
    data class DurationInfo(
        val title: String,
        val subtitle: String,
    ) : Parcelable

    /** A heading with an optional text under it. */
    @Parcelize
    data class ProductInfo(
        val title: String,
        val description: String?,
    ) : Parcelable

    /** One option group of the product with its options, and how many of them must and may be chosen. */
    @Parcelize
    data class ProductOption(
        val id: String,
        val title: String,
        val type: OptionGroupType,
        val minSelectCount: Int,
        val maxSelectCount: Int,
        val options: List<OptionSelection>,
        val hasInnerGroup: Boolean,
    ) : Parcelable {
        // The names the configurator reads these under.
        val minSelection: Int get() = minSelectCount
        val maxSelection: Int get() = maxSelectCount
        val isRequired: Boolean get() = minSelectCount > 0
        val isSingleSelection: Boolean get() = maxSelectCount == 1
        /** The least number of options the group needs. */
        val count: Int get() = minSelectCount

        /** One option of the group; productId "0" is the group's "nothing chosen" entry. */
        @Parcelize
        data class OptionSelection(
            val productId: String,
            val name: String,
            val description: String?,
            val status: String?,
            val legalInfos: List<PromotionItem>,
            val footnotes: List<DiscountItem>,
            val price: Price?,
            val priceLabel: String,
            val isSelected: Boolean,
            val groupType: String,
            val logoUrl: String?,
            val subTitle: String?,
            val priceDescription: String?,
        ) : Parcelable {
            // The names the configurator reads these under.
            val id: String get() = productId
            val isPreSelected: Boolean get() = isSelected
            val groupId: String get() = groupType
            val title: String get() = name
            val subtitle: String? get() = subTitle
            val discountItems: List<DiscountItem> get() = footnotes
            val priceInfo: String? get() = priceDescription
        }
    }
}
