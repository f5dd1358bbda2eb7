/*
 * Shopping cart step of a product change. onCreate turns view-model navigation events into
 * external URL launches or in-app navigation. onResume leaves the screen when the contract data is
 * outdated, then sends a page-view tracking event. Content and TopBarView render the cart body and
 * its header. All state is read from the view model obtained through viewModels().
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.Injected
import obfuscated.ScreenLifecycle
import obfuscated.ScreenState
import obfuscated.UrlLauncher

class ProductChangeShoppingCartScreen(arguments: Bundle) :
    BaseScreen(
        arguments
    ) {

    @Injected
    lateinit var urlLauncher: UrlLauncher

    private val viewModel: ProductChangeShoppingCartViewModel by viewModels()

    override fun onResume() {
        val contractId = viewModel.contractInfo.value?.contractId
        // When the view model reports the data for the current contract id as outdated, the screen
        // pops itself, but the tracking below still runs in the same call.
        if (viewModel.outdatedDataHelper.isOutdated(contractId)) {
            viewModel.navController.popBackStack()
        }

        // Tracking: Tarifwechsel · Warenkorb
        val product = viewModel.currentProduct.value
        // Missing product fields fall back to empty values and ProductType.UNKNOWN, so tracking
        // still fires when no product is loaded.
        val productId = product?.productId.orEmpty()
        val productTitle = product?.productTitle.orEmpty()
        val productType = product?.productType ?: ProductType.UNKNOWN
        val selectedOptions = viewModel.selectedOptions.value
        val allSelectedAddOns = selectedOptions.map { it.optionId }
        val addOnsProductIds = allSelectedAddOns + productId
        val additionalSims = viewModel.selectedAdditionalSims.value
        val simCardIds = additionalSims.map { "" }
        // Every product_* list uses one order: one entry per additional SIM, then one per selected
        // option, then the main product last. The lists are index-aligned, so changing the order
        // of one breaks the pairing with the others.
        val productIds = simCardIds + addOnsProductIds
        val productCategoryId =
            viewModel.productTrackingHelper.productTypeLabel(product?.productTitle, product?.productType)
        val productCategory =
            additionalSims.map { "sim" } +
                    selectedOptions.map { "option_$productCategoryId" } +
                    productCategoryId
        val productName =
            additionalSims.map { "multisim" } +
                    selectedOptions.map { it.optionTitle } +
                    productTitle
        val totalPrice = product?.totalPrice?.amount() ?: 0.0
        val isPartnerCard = viewModel.contractInfo.value?.isPartnerCard == true
        val isWithoutMinimumTerm = viewModel.isWithoutMinimumTerm.value
        // Contract duration in months: postpaid contracts with a minimum term run 24 months
        val duration = if (!isWithoutMinimumTerm && productType != ProductType.PRE_PAID) 24 else 1
        val businessCase = productIds.map { "bk_tw" }
        val businessCaseFlexification = productIds.map { if (isPartnerCard) "1" else "0" }
        val productCluster = productIds.map { "mobilfunk" }
        // productIds always contains the main product, so size - 1 is never negative. With one SIM
        // and two options, the result is [1, 1, 1, duration].
        val productDuration = List(productIds.size - 1) { 1 } + duration
        // Only the main product's offer price is multiplied by the duration, so a monthly total of
        // 10.0 over 24 months gives 240.0. SIMs and options keep their single price, and a null
        // option price counts as 0.0.
        val productPriceOffer =
            additionalSims.map { it.option.price.amount() } +
                    selectedOptions.map { it.price?.amount() ?: 0.0 } +
                    (totalPrice * duration.toDouble())
        val productPriceMonthly =
            additionalSims.map { it.option.price.amount() } +
                    selectedOptions.map { it.price?.amount() ?: 0.0 } +
                    totalPrice
        val productQuantity = productIds.map { 1 }
        val productPriceOnetime = productIds.map { 0.0 }

        val eventLabel = listOf(
            "vertrag",
            "tarifwechsel",
            "bestelluebersicht",
            productTitle
        )

        val additionalParameters =
            mapOf(
                "product_status" to "add",
                "product_id" to productIds,
                "product_business_case" to businessCase,
                "product_partnercard" to businessCaseFlexification,
                "product_category" to productCategory,
                "product_cluster" to productCluster,
                "product_name" to productName,
                "product_quantity" to productQuantity,
                "product_duration" to productDuration,
                "product_offer_price" to productPriceOffer,
                "product_monthly_price" to productPriceMonthly,
                "product_onetime_price" to productPriceOnetime
            )
        // The label is a fixed path ending in the product title, sent together with the parallel
        // lists above.
        viewModel.productTrackingHelper.tracking.trackPageView(
            eventLabel,
            additionalParameters
        )
    }

    @Composable
    override fun Content() {
        ProductChangeShoppingCartView()
    }

    @Composable
    override fun TopBarView() {
        ShoppingCartHeaderView()
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycle,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // After each event is handled, the value is reset to None, so the same launch is not
        // repeated. The None branch itself does nothing.
        viewModel.navigationEvent.observeWithLifecycle(lifecycleOwner) { navigationEvent ->
            when (navigationEvent) {
                ProductChangeShoppingCartViewModel.NavigationEvent.None -> {}
                ProductChangeShoppingCartViewModel.NavigationEvent.OpenTermsAndPolicy -> {
                    // Terms and withdrawal open external URLs taken from string resources, while
                    // privacy navigates inside the app.
                    urlLauncher.launch(activity, activity.getString(R.string.agb_tw_url), null)
                }

                ProductChangeShoppingCartViewModel.NavigationEvent.OpenWithdrawal -> {
                    urlLauncher.launch(activity, activity.getString(R.string.withdrawal_tw_url), null)
                }

                ProductChangeShoppingCartViewModel.NavigationEvent.NavigateToPrivacy -> {
                    navController.navigateToPath("privacy")
                }
            }
            viewModel.navigationEvent.value =
                ProductChangeShoppingCartViewModel.NavigationEvent.None
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
