/*
 * Turns a product detail DTO from the network layer into the OrderDetails model used for a product
 * change order. mapProduct sorts the option groups by OptionGroupType into main, media, data and
 * telephony buckets and maps each bucket to ProductOption lists. It keeps only those of the
 * caller's selected option ids that the product offers. A partner product is mapped by a recursive
 * call to mapProduct and then takes on this product's flex state, change request and price rows.
 * The companion helpers hold the option group mapping and the price string formatting, and
 * buildPriceRows needs the injected Resources for its labels.
 */
package de.talvovio.meincongstar.features.productchange.data

import android.content.res.Resources
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.core.network.mars.FootnoteDto
import de.talvovio.meincongstar.core.network.mars.contracts.toPriceWithCharges
import de.talvovio.meincongstar.features.productchange.data.OrderDetails.PriceRow
import de.talvovio.meincongstar.features.productchange.data.OrderDetails.ProductOption
import de.talvovio.meincongstar.features.productchange.data.mars.ProductDetailDto
import de.talvovio.meincongstar.features.productchange.data.mars.toIndicatorModel
import de.talvovio.penny.R
import obfuscated.ChangeRequest
import java.time.Clock
import obfuscated.DiscountItem
import javax.inject.Inject
import obfuscated.PriceChargeDto
import obfuscated.Price as PriceWithCharges
import obfuscated.format
import obfuscated.fromPresentation
import obfuscated.fromType
import obfuscated.toDiscountItem

/**
 * Resources supplies the labels of the partner price rows, and the Clock stamps every result's
 * createdAt in epoch milliseconds, so that timestamp follows the injected clock rather than
 * reading system time directly.
 */
class ProductChangeMapper @Inject constructor(
    private val resources: Resources,
    private val clock: Clock
) {

    /**
     * The product's details as the repository reads them: a deep link names the product to change
     * to, so it offers no switch to its flex partner; the payment information goes with the order.
     */
    fun mapDetail(
        productDetailDto: ProductDetailDto,
        optionIds: ArrayList<String>?,
        isDeepLink: Boolean,
        isCurrentContractFlex: Boolean,
        paymentInformation: ChangeRequest?,
    ): OrderDetails = mapProduct(
        productDetailDto,
        optionIds,
        isFlexProduct = isCurrentContractFlex,
        canSwitchToFlex = !isDeepLink,
        changeRequest = paymentInformation,
    )

    /**
     * isFlexProduct tells whether the current contract is flex and is passed through as
     * isCurrentContractFlex. canSwitchToFlex allows offering the partner product. Neither flag
     * changes how options or prices are read; they only feed the computed flex flag.
     */
    fun mapProduct(
        productDto: ProductDetailDto,
        selectedOptions: ArrayList<String>?,
        isFlexProduct: Boolean,
        canSwitchToFlex: Boolean,
        changeRequest: ChangeRequest?
    ): OrderDetails {

        // A null option group list counts as empty: every option list then comes out empty, and
        // selectedOptionId and priceRows2 become null.
        val optionGroups = productDto.optionGroups ?: emptyList()
        val productOptions = optionGroups.mapOptionGroups()
        val optionSelectionModels = productOptions.flatMap { it.options }
        // These ids include the "0" placeholder of qualifying data groups, so a selected "0"
        // survives the filter below.
        val validOptionProductIds = optionSelectionModels.map { it.productId }
        // Ids the product does not offer are dropped and duplicates collapse, and a null selection
        // gives an empty set; for example ["a", "x", "a"] against offered ids a and b yields {a}.
        val selectedOptionIds: Set<String> =
            selectedOptions?.filter { validOptionProductIds.contains(it) }?.toSet() ?: emptySet()

        // A flex product is always switchable. Otherwise all three conditions must hold: a
        // non-flex current contract with a partner and canSwitchToFlex true gives true, while the
        // same call from a deep link (canSwitchToFlex false) gives false.
        val isFlexChangeEnabled =
            productDto.flex || (!isFlexProduct && canSwitchToFlex && productDto.partnerProduct != null)

        val mediaOptions =
            optionGroups.filter {
                val type = OptionGroupType.fromType(it.type)
                type == OptionGroupType.MUSIC || type == OptionGroupType.VIDEO
            }
        val dataOptions =
            optionGroups.filter {
                val type = OptionGroupType.fromType(it.type)
                type == OptionGroupType.DATA || type == OptionGroupType.POSTPAID_LIMIT_OPTIONS
            }
        val priceItems =
            optionGroups.filter { OptionGroupType.fromType(it.type) == OptionGroupType.TELEPHONY_AND_SMS }
        // List minus set removes every group equal to one in the three buckets, so the main groups
        // are those whose type matches none of the five listed types.
        val allOptionGroups =
            optionGroups - mediaOptions.toSet() - dataOptions.toSet() - priceItems.toSet()

        // The partner product takes over the flex state, change request and price rows of this product
        val partnerProduct = productDto.partnerProduct?.let {
            // The recursive call passes no selection, no change request and both flags false, and
            // any partner of the partner is mapped the same way. The copy then hands this
            // product's selected ids to the partner as addedOptionIds only when this product is
            // flex. In that case this product's own optionIds stays empty, so the selection moves
            // to the partner.
            mapProduct(
                it,
                null,
                isFlexProduct = false,
                canSwitchToFlex = false,
                null
            ).copy(
                addedOptionIds = if (productDto.flex) selectedOptionIds else emptySet(),
                isFlexProduct = productDto.flex,
                changeRequest = changeRequest,
                priceRows = productDto.buildPriceRows()
            )
        }

        // For a flex product, optionIds and changeRequest are left empty and null here because the
        // partner copy carries them. isFlexProduct holds the computed switch flag, not the
        // caller's flag.
        return OrderDetails(
            id = productDto.id,
            deeplink = productDto.deeplink,
            highlighted = productDto.highlighted,
            name = productDto.name,
            recurringPrice = productDto.recurringPrice.toPriceWithCharges(),
            subtitle = productDto.subtitle,
            notOrderableReason = productDto.flex,
            homeSpotActive = productDto.homespot,
            type = ProductType.fromValue(productDto.type),
            presentation = fromPresentation(productDto.presentation),
            usps = productDto.usps.map {
                OrderDetails.Usp(
                    type = OptionGroupType.fromType(it.type),
                    description = it.description,
                    additionalDescription = it.additionalDescription,
                    originalDataVolume = it.originalDataVolume,
                    dataVolume = it.dataVolume
                )
            },
            footnotes = productDto.footnotes.map {
                it.toDiscountItem()
            },
            legalInfoBullets = productDto.legalInfoBullets?.map {
                OrderDetails.PromotionItem(
                    type = it.type,
                    description = it.description
                )
            } ?: emptyList(),
            informationSheetUrl = productDto.informationSheetUrl,
            earliestPossibleChangeDate = productDto.earliestPossibleChangeDate.format(),
            minContractDurationHint = productDto.minContractDurationHint,
            multiSim = productDto.multiSim?.let { multiSim ->
                OrderDetails.OrderSimList(
                    name = multiSim.name,
                    additionalSimCards = multiSim.additionalSimCards.map { additionalSim ->
                        OrderDetails.OrderSimList.OrderSim(
                            label = additionalSim.label.orEmpty(),
                            iccid = additionalSim.iccid.orEmpty(),
                            simType = additionalSim.simType.orEmpty()
                        )
                    },
                    recurringPriceModel = multiSim.recurringPrice.toPriceWithCharges(),
                    recurringPrice = multiSim.recurringPrice.toPriceWithCharges().formatPrice(),
                    footnotes = multiSim.footnotes.mapFootnotes(),
                    preselectionHint = multiSim.preselectionHint,
                    info = multiSim.info,
                    legalInfos = multiSim.legalInfoBullets?.map {
                        OrderDetails.PromotionItem(
                            type = it.type,
                            description = it.description
                        )
                    },
                    warning = multiSim.warning,
                    subtitle = multiSim.subtitle
                )
            },
            partnerProduct = partnerProduct,
            partnerProductIdMissingReason = productDto.partnerProductIdMissingReason,
            cancelTerminationNotice = productDto.cancelTerminationHint,
            optionIds = if (productDto.flex) emptySet() else selectedOptionIds,
            addedOptionIds = emptySet(),
            dataVolume = productDto.dataVolume?.toIndicatorModel(),
            isFlexProduct = isFlexChangeEnabled,
            changeRequest = if (productDto.flex) null else changeRequest,
            selectedAdditionalSims = emptyList(),
            durationInfo = productDto.durationInfo?.let { durationInfo ->
                OrderDetails.DurationInfo(
                    title = durationInfo.title,
                    subtitle = durationInfo.subtitle
                )
            },
            mainOptionGroups = allOptionGroups.mapOptionGroups(),
            mediaOptionGroups = mediaOptions.mapOptionGroups(),
            dataOptionGroups = dataOptions.mapOptionGroups(),
            priceRows = productDto.buildPriceRows(),
            selectedOptionId = if (priceItems.isEmpty()) {
                null
            } else {
                // Takes the first bookable option across all telephony groups; first() throws
                // NoSuchElementException if none of those groups has a bookable option. A
                // preselected option yields its own id, any other case yields "0", the same id the
                // null-option price row uses.
                val bookableOption = priceItems.flatMap { it.bookableOptions }.first()
                if (bookableOption.preSelected == true) {
                    bookableOption.productId
                } else {
                    "0"
                }
            },
            priceRows2 = if (priceItems.isEmpty()) {
                null
            } else {
                // Only the first telephony group and its first bookable option build the two rows,
                // and first() throws when that group has no bookable option. The "0" row describes
                // the group's null option, with empty strings when it is missing, and both rows
                // carry the bookable option's id as identifier.
                val currentTariff = priceItems.first()
                val flexTariff = currentTariff.bookableOptions.first()
                val nullOption = currentTariff.nullOption
                // The price is converted once and reused for the row's label and its charge
                // display name.
                val flexTariffPrice = flexTariff.recurringPrice.toPriceWithCharges()
                listOf(
                    OrderDetails.PriceRow(
                        productId = "0",
                        name = nullOption?.name ?: "",
                        description = nullOption?.pricingLabel ?: "",
                        price = nullOption?.pricingValue ?: "",
                        identifier = flexTariff.productId
                    ),

                    PriceRow(
                        productId = flexTariff.productId,
                        name = flexTariff.name,
                        description = flexTariff.recurringPrice.durationLabelFluent ?: "",
                        price = flexTariffPrice.formatPriceLabel(),
                        identifier = flexTariff.productId,
                        identifier2 = flexTariffPrice.charges?.pickDisplayName(),
                    )
                )
            },
            optionGroups = productOptions, // ALL OPTION GROUPS IN ONE LIST,
            isCurrentContractFlex = isFlexProduct,
            createdAt = clock.instant().toEpochMilli()
        )
    }

    /**
     * Returns null without a partner product. Otherwise it returns row "0" with this product's
     * price under the termination period label, and row "1" with the partner's price under the
     * flex label. The main product and its partner copy both get these same rows; for example
     * euros 9 and cents 99 give "9,99 €".
     */
    private fun ProductDetailDto.buildPriceRows(): List<PriceRow>? {
        if (partnerProduct == null) return null
        else {
            val currentProductPrice = recurringPrice.toPriceWithCharges()
            val currentPrice = currentProductPrice.formatPriceLabel()

            // A missing partner price leaves flexPrice null, which the second row shows as an
            // empty string.
            val flexProductPrice = partnerProduct?.recurringPrice?.toPriceWithCharges()
            val flexPrice = flexProductPrice?.formatPriceLabel()

            return listOf(
                PriceRow(
                    productId = "0",
                    name = resources.getString(R.string.product_change_configurator_termination_period),
                    description = resources.getString(R.string.product_change_configurator_monthly_costs),
                    price = currentPrice
                ),
                PriceRow(
                    productId = "1",
                    name = resources.getString(R.string.product_change_configurator_flex),
                    description = resources.getString(R.string.product_change_configurator_monthly_costs),
                    price = flexPrice ?: "",
                )
            )
        }
    }

    companion object {
        /**
         * Groups keep their input order, and each option's groupType is the id of the group it
         * came from.
         */
        private fun List<ProductDetailDto.OptionGroup>.mapOptionGroups(): List<ProductOption> {
            return map { group ->
                // Check if any option in this group is preselected
                val groupHasPreselectedOption = group.bookableOptions.any { it.preSelected == true }

                val options = mutableListOf<OrderDetails.ProductOption.OptionSelection>()

                // The placeholder is added only to DATA groups that allow zero or one choice and
                // carry a nullOption, and it is always listed first. It is selected exactly when
                // no bookable option is preselected; for example two options that are both not
                // preselected leave the placeholder selected.
                if (OptionGroupType.fromType(group.type) == OptionGroupType.DATA && group.minSelectCount == 0 && group.maxSelectCount == 1 && group.nullOption != null) {
                    options.add(
                        OrderDetails.ProductOption.OptionSelection(
                            // "0" is the productId of the "nothing selected" placeholder
                            productId = "0",
                            name = group.nullOption.name,
                            description = group.nullOption.description,
                            status = null,
                            legalInfos = emptyList(),
                            footnotes = emptyList(),
                            price = null,
                            priceLabel = group.nullOption.pricingValue.toString(),
                            isSelected = !groupHasPreselectedOption,
                            groupType = group.id,
                            logoUrl = null,
                            subTitle = null,
                            priceDescription = null,
                        )
                    )
                }

                options += group.bookableOptions.map { option ->
                    val price = option.recurringPrice.toPriceWithCharges()
                    // logoUrl is kept only when the mime type is present and does not contain
                    // "svg" in any letter case, so a null mime type also drops the logo.
                    // priceDescription calls pickDisplayName, which throws on an empty, non-null
                    // charge list.
                    OrderDetails.ProductOption.OptionSelection(
                        productId = option.productId,
                        name = option.name,
                        description = option.description,
                        status = option.status,
                        legalInfos = option.legalInfoBullets.map {
                            OrderDetails.PromotionItem(
                                type = it.type,
                                description = it.description
                            )
                        },
                        footnotes = option.footnotes.mapFootnotes() ?: emptyList(),
                        price = price,
                        priceLabel = price.formatPrice(),
                        isSelected = option.preSelected ?: false,
                        groupType = group.id,
                        logoUrl = option.logoImage?.takeIf { it.mimeType?.lowercase()?.contains("svg") == false }?.url,
                        subTitle = option.subtitle,
                        priceDescription = price.charges?.pickDisplayName(),
                    )
                }

                // hasInnerGroup counts only bookable options, so the placeholder does not count:
                // it is true for a single-choice group with at least two real options.
                ProductOption(
                    id = group.id,
                    title = group.name,
                    type = OptionGroupType.fromType(group.type),
                    minSelectCount = group.minSelectCount,
                    maxSelectCount = group.maxSelectCount,
                    options = options,
                    hasInnerGroup = group.bookableOptions.size > 1 && group.maxSelectCount == 1
                )
            }
        }

        /**
         * Null in gives null out; otherwise each footnote is converted into a new ArrayList in
         * order.
         */
        private fun List<FootnoteDto>?.mapFootnotes(): ArrayList<DiscountItem>? {
            return this?.mapTo(ArrayList()) { it.toDiscountItem() }
        }

        /**
         * The trim drops the trailing space when the suffix is empty, giving just "12,50 €" for
         * euros 12 and cents 50.
         */
        private fun PriceWithCharges.formatPrice(): String {
            val build = "$euros,$cents € $suffix"
            return build.trim()
        }

        /**
         * Same as formatPrice without the suffix; the price rows use this shorter form.
         */
        private fun PriceWithCharges.formatPriceLabel(): String {
            val build = "$euros,$cents €"
            return build.trim()
        }

        /**
         * Prefers the primary charge's display name. It falls back to the first charge's name both
         * when no charge is primary and when the primary one has a null name, and first() throws
         * NoSuchElementException on an empty list.
         */
        private fun List<PriceChargeDto>.pickDisplayName(): String? {
            return firstOrNull { it.isPrimary }?.displayName
                ?: first().displayName
        }
    }

}
