/*
 * Shows the product-change order status view and, each time the screen resumes, sends one tracking
 * event for a successful tariff change. The event data is built from the view model's
 * successTrackingData as parallel lists with one entry per item: additional SIMs first, then
 * selected options, then the main package last. All these lists have the same length, so each
 * index describes one item. Back navigation pops the view model's navController.
 */
package de.talvovio.meincongstar.features.productchange.orderstatus

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.features.productchange.shoppingcart.amount
import de.talvovio.meincongstar.features.productchange.shoppingcart.id
import de.talvovio.meincongstar.features.productchange.shoppingcart.money
import de.talvovio.meincongstar.features.productchange.shoppingcart.name
import de.talvovio.meincongstar.features.productchange.shoppingcart.prePaid
import de.talvovio.meincongstar.features.productchange.shoppingcart.price
import de.talvovio.meincongstar.features.productchange.shoppingcart.productType
import de.talvovio.meincongstar.features.productchange.shoppingcart.productTypeLabel
import de.talvovio.meincongstar.features.productchange.shoppingcart.trackEvent
import java.math.BigDecimal
import java.math.RoundingMode

class ProductChangeOrderStatusScreen(arguments: Bundle) : BaseScreen(arguments) {

    /**
     * Holds the successor contract, tracking helper and success data that onResume reads.
     */
    private val viewModel by viewModels<ProductChangeOrderStatusViewModel>()

    @Composable
    override fun Content() {
        ProductChangeOrderStatusView()
    }

    override fun handleBack() {
        viewModel.navController.popBackStack()
    }

    override fun onResume() {
        // Falls back to "_" when there is no successor contract, so the event path always has four
        // segments.
        val contractId = viewModel.successorContract?.name ?: "_"
        val th = viewModel.trackingHelper
        val data = viewModel.successTrackingData

        // Without success data, the event is still tracked, but with an empty map.
        val eventData = if (data != null) {
            val packageContract = data.product
            val packageProductCategory =
                th.productTypeLabel(packageContract?.name, packageContract?.productType)

            val additionalEsims = data.additionalSims.map { it.name }
            val optionIds = data.selectedOptions.map { it.id }
            // Additional SIMs get empty ids, and a missing package id becomes "".
            val packageIds = additionalEsims.map { "" } + optionIds + listOf(packageContract?.id ?: "")
            // The package price is counted once for prepaid and 24 times otherwise
            val contractMonths =
                if (packageContract?.prePaid == true || packageContract?.productType == ProductType.PRE_PAID) 1 else 24

            // Entries are additional SIM prices, then option prices (0.0 if missing), then the
            // package price times contractMonths. Example: one SIM at 5.0, one option at 2.0 and a
            // non-prepaid package at 10.0 give [5.0, 2.0, 240.0].
            val packageOfferPrice =
                data.additionalSims.map { it.price.money.amount() } +
                        (data.selectedOptions.map { it.price?.amount() ?: 0.0 } +
                                listOf((packageContract?.price?.amount() ?: 0.0) * contractMonths))

            val packageNames = additionalEsims.map { "multisim" } +
                    data.selectedOptions.map { it.name } +
                    listOf(packageContract?.name ?: "_")

            val packageCategory =
                additionalEsims.map { "sim" } +
                        data.selectedOptions.map { "option_" + packageProductCategory } +
                        listOf(packageProductCategory)

            // The package entry means packageOfferPrice has at least one element, so the size
            // minus one is never negative. For the example above this gives [1, 1, data.duration].
            val packageDuration = List(packageOfferPrice.size - 1) { 1 } + listOf(data.duration)

            // order_value rounds the price sum half-up to two decimals, so the example gives
            // 247.0.
            mapOf(
                "product_status" to "conf",
                "order_id" to data.conversationId,
                "order_value" to BigDecimal(packageOfferPrice.sum()).setScale(2, RoundingMode.HALF_UP).toDouble(),
                "order_old_product_name" to data.currentName,
                "order_old_product_id" to data.currentId,
                "order_old_product_category" to th.productTypeLabel(
                    data.currentName,
                    data.sourceProductType
                ),
                "product_offer_price" to packageOfferPrice,
                "product_id" to packageIds,
                "product_name" to packageNames,
                "product_category" to packageCategory,
                "product_cluster" to List(packageIds.size) { "mobilfunk" },
                "product_business_case" to List(packageIds.size) { "bk_tw" },
                "product_partnercard" to List(packageIds.size) { if (data.isPartnerCard) "1" else "0" },
                "product_duration" to packageDuration
            )
        } else {
            mapOf()
        }

        // The path segments are sent together with the event data built above.
        th.tracking.trackEvent(
            listOf(
                "vertrag",
                "tarifwechsel",
                "erfolgreiche-buchung",
                contractId
            ), eventData
        )
    }
}
