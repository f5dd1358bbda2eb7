/*
 * Gives the cart, bank account and order status screens the names they read on the product change
 * data, the price, the contract, the date formatter, the error parser and tracking, as extension
 * properties and functions that forward to the members holding the values. Each one is a single
 * expression with no state of its own. A few of them also convert: a product type becomes a
 * pre-paid flag, a missing type becomes UNKNOWN, and tracking values become text.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import java.time.LocalDate
import obfuscated.Contract
import obfuscated.DateFormatter
import obfuscated.ErrorParser
import obfuscated.Price
import obfuscated.ProductTrackingHelper

// The names the cart, the bank account and the order status read on the product change's data:
// the data layer holds these under other names.

internal val OrderDetails.productId get() = id
internal val OrderDetails.productTitle get() = name
internal val OrderDetails.productType get() = type
/**
 * True only for ProductType.PRE_PAID; any other type gives false.
 */
internal val OrderDetails.prePaid get() = type == ProductType.PRE_PAID
internal val OrderDetails.price get() = recurringPrice
internal val OrderDetails.totalPrice get() = recurringPrice
internal val OrderDetails.options get() = optionGroups
internal val OrderDetails.promotions get() = legalInfoBullets
internal val OrderDetails.successor get() = partnerProduct
internal val OrderDetails.startDate get() = earliestPossibleChangeDate
internal val OrderDetails.terminationRequestedHint get() = cancelTerminationNotice
internal val OrderDetails.fallbackList get() = footnotes
internal val OrderDetails.ProductOption.items get() = options
internal val OrderDetails.ProductOption.OptionSelection.id get() = productId
internal val OrderDetails.ProductOption.OptionSelection.optionId get() = productId
internal val OrderDetails.ProductOption.OptionSelection.optionTitle get() = name
internal val OrderDetails.ProductOption.OptionSelection.promotions get() = legalInfos
internal val OrderDetails.PromotionItem.title get() = description
/**
 * The name, option and price all come from the SIM list the card was chosen from, not from the
 * card itself.
 */
internal val OrderDetails.AdditionalSim.name get() = multiSim.name
internal val OrderDetails.AdditionalSim.option get() = multiSim
internal val OrderDetails.AdditionalSim.price get() = multiSim
internal val OrderDetails.AdditionalSim.simCard get() = sim
internal val OrderDetails.AdditionalSim.simOption get() = multiSim
internal val OrderDetails.OrderSimList.price get() = recurringPriceModel
internal val OrderDetails.OrderSimList.money get() = recurringPriceModel
internal val OrderDetails.OrderSimList.promotions get() = legalInfos
internal fun Price.amount() = chargedPrice
internal val ProductChangeData.contract get() = currentContract
internal val ProductChangeData.CurrentContract.contractName get() = name
internal val ProductChangeData.SuccessorContract.tariffName get() = name
/**
 * A null msisdn gives null. Otherwise a pattern is passed to msisdn's own format, putting its two
 * parts side by side with a non-breaking space between them so the number does not wrap there.
 */
internal val Contract.displayNumberSpaced get() = msisdn?.format("%1\$s\u00a0%2\$s")

internal fun DateFormatter.format(date: LocalDate): String = formatter.format(date)
internal fun ErrorParser.parseErrorResponse(e: Throwable) = parse(e)
internal fun StandardErrorResponse.getErrorText() = errorText

/**
 * The receiver is not used: the call goes to ProductTrackingHelper itself, and a missing type is
 * passed on as ProductType.UNKNOWN.
 */
internal fun ProductTrackingHelper.productTypeLabel(name: String?, type: ProductType?) =
    ProductTrackingHelper.productTypeLabel(name, type ?: ProductType.UNKNOWN)

/** A page view whose parameters are lists and numbers, sent as their text. */
internal fun Tracking.trackPageView(contentGroups: List<String>, params: Map<String, Any>) =
    trackViewEventWithParams(contentGroups, params.mapValues { it.value.toString() })

/**
 * An event is sent the same way as a page view, through trackViewEventWithParams, with each value
 * turned to text by toString. For example, a count of 2 becomes "2", and a list of "a" and "b"
 * becomes "[a, b]".
 */
internal fun Tracking.trackEvent(contentGroups: List<String>, params: Map<String, Any>) =
    trackPageView(contentGroups, params)
