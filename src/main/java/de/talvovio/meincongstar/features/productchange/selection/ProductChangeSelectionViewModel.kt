/*
 * Holds the state of the screen where a new tariff is chosen and turns it into a single uiState
 * for the view. The tab, the selected index, the two filters and the product data live in the
 * SavedStateHandle. The product lists are read once from that data when the object is built, then
 * filtered, split by type and turned into pages, with an optional highlight tile in front. The
 * init observers tie a tab switch to the product type and keep a remembered index for each type.
 * handleEvent changes these flows from view actions, or opens the configurator or a footnote
 * dialog.
 */
package de.talvovio.meincongstar.features.productchange.selection

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates2
import de.talvovio.meincongstar.core.util.combineStates3
import de.talvovio.meincongstar.core.util.combineStates4
import de.talvovio.meincongstar.core.util.combineStates5
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.meincongstar.features.productchange.data.ProductChangeRepository
import de.talvovio.meincongstar.shared.util.FootnoteFormatter
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.FeatureFlags
import javax.inject.Inject as Inject2
import obfuscated.OutdatedDataHelper
import obfuscated.ProductCardImage
import obfuscated.ProductTrackingHelper
import obfuscated.RecurringPriceWithCharges

/**
 * productChangeRepository is used only to seed the initial value of productsData; later values of
 * the repository are not read here.
 */
internal class ProductChangeSelectionViewModel @Inject2 constructor(
    productChangeRepository: ProductChangeRepository,
    val savedStateHandle: SavedStateHandle,
    private val tracking: Tracking,
    private val navController: NavController,
    private val outdatedDataHelper: OutdatedDataHelper,
    val productChangeTrackingHelper: ProductTrackingHelper
) : BaseViewModel() {

    /**
     * Holds the last effect for the view; starts as None and is set here only by
     * PurchaseDeviceClick.
     */
    internal val effects = MutableStateFlow<ViewEffect>(ViewEffect.None)

    // One index for the selected product. The shown products and their
    // order are determined by the product type of the currently
    // selected products. To restore the last selected products
    // correctly, the last selected indexes of pre- and postpaid
    // products are stored in separate variables.
    private val selectedProductIndex =
        savedStateHandle.getMutableStateFlow(
            key = "selectedProductIndex",
            initialValue = 0
        )
    /**
     * Stays null until the tab observer in init sets it; while null, shownProducts falls back to
     * every postpaid product and then every prepaid one, unfiltered.
     */
    private val productType =
        savedStateHandle.getMutableStateFlow<ProductType?>("productType", null)
    /**
     * Both filters start on; in this class only ShowAllProducts writes them, and only to false.
     */
    private val filterPrepaidProducts =
        savedStateHandle.getMutableStateFlow("filterPrepaidProducts", true)
    private val filterPostpaidProducts =
        savedStateHandle.getMutableStateFlow("filterPostpaidProducts", true)
    /**
     * The index last used for each type, so that switching back to a tab restores its position.
     */
    private val selectedPostpaidProductIndex =
        savedStateHandle.getMutableStateFlow("selectedPostpaidProductIndex", 0)
    private val selectedPrepaidProductIndex =
        savedStateHandle.getMutableStateFlow("selectedPrepaidProductIndex", 0)
    /**
     * Restored from saved state if present, otherwise taken from the repository's current value,
     * which may be null.
     */
    private val productsData =
        savedStateHandle.getMutableStateFlow("productsData", productChangeRepository.productChangeState.value)
    /**
     * Read once at construction; a null productsData gives empty lists, so both has-flags are
     * false.
     */
    private val postpaidProducts = productsData.upstream.value?.postpaidProducts.orEmpty()
    private val hasPostpaidProducts = postpaidProducts.isNotEmpty()
    private val prepaidProducts = productsData.upstream.value?.prepaidProducts.orEmpty()
    private val hasPrepaidProducts = prepaidProducts.isNotEmpty()
    /**
     * 0 is the postpaid tab and 1 the prepaid tab, the same order as shownTabs below.
     */
    private val tabSelection = savedStateHandle.getMutableStateFlow(
        "tabSelection",
        // The prepaid tab is selected if there are prepaid products, otherwise the postpaid tab
        if (!hasPrepaidProducts) 0 else 1
    )

    /**
     * Postpaid ids first, then prepaid ids, fixed at construction.
     */
    val productIds = (postpaidProducts + prepaidProducts).map { it.id }

    /**
     * One entry per id, and all entries are the same: with a partner card and three ids this gives
     * ["1", "1", "1"], otherwise ["0", "0", "0"].
     */
    val optionSelections =
        List(productIds.size) {
            if (productsData.upstream.value?.currentContract?.isPartnerCard == true) "1" else "0"
        }

    /**
     * Recomputed only when the prepaid filter flag changes; the source list itself is fixed.
     */
    private val filteredPrepaidProducts = filterPrepaidProducts.mapState {
        filterProducts(prepaidProducts, it)
    }

    private val filteredPostpaidProducts = filterPostpaidProducts.mapState {
        filterProducts(postpaidProducts, it)
    }

    /**
     * Picks which list the pages are limited to, following the product type set by the tab.
     */
    private val shownProducts = productType
        .combineStates3(
            filteredPostpaidProducts,
            filteredPrepaidProducts
        ) { type, filteredPostpaidProducts, filteredPrepaidProducts ->
            when (type) {
                ProductType.PRE_PAID -> filteredPrepaidProducts
                ProductType.POST_PAID -> filteredPostpaidProducts
                else -> postpaidProducts + prepaidProducts
            }
        }

    /**
     * The tile needs prepaid products, an active filter, at least one flagged prepaid product, a
     * prepaid first shown product and the feature flag. Because the two tiles need different first
     * types, at most one of them is true.
     */
    private val showPrepaidTile = filterPrepaidProducts.combineStates2(shownProducts) { filter, shownProducts ->
        hasPrepaidProducts && filter && prepaidProducts.hasFlaggedProduct() && shownProducts.firstOrNull()?.type == ProductType.PRE_PAID && FeatureFlags.isEnabled()
    }

    private val showPostpaidTile = filterPostpaidProducts.combineStates2(shownProducts) { filter, shownProducts ->
        hasPostpaidProducts && filter && postpaidProducts.hasFlaggedProduct() && shownProducts.firstOrNull()?.type == ProductType.POST_PAID && FeatureFlags.isEnabled()
    }

    /**
     * Has the tile, if any, at index 0, then a page for every filtered postpaid product and every
     * filtered prepaid product, whatever the current type.
     */
    private val allPages: DerivedStateFlow<List<SelectionUiState.Page>> =
        filteredPostpaidProducts.combineStates4(
            filteredPrepaidProducts,
            showPrepaidTile,
            showPostpaidTile
        ) { filteredPostpaidProducts, filteredPrepaidProducts, showHighlightTilePrepaid, showHighlightTilePostpaid ->
            val allProducts = filteredPostpaidProducts + filteredPrepaidProducts
            // The tile takes the type of the shown products whose filter it lifts.
            val type = if (showHighlightTilePrepaid) ProductType.PRE_PAID else ProductType.POST_PAID
            // Each page takes its type from its own product.
            val uiStatePages = allProducts.map {
                SelectionUiState.Page(it.type, it)
            }
            // The tile page has no product and is marked as highlighted.
            val uiStateHighlights = if(showHighlightTilePrepaid || showHighlightTilePostpaid) {
                listOf(SelectionUiState.Page(type, null, true))
            } else {
                emptyList()
            }
            uiStateHighlights + uiStatePages
        }

    /**
     * Keeps the tile and only the pages whose product is in shownProducts, compared with equals.
     * Example: with type PRE_PAID, the filter on and prepaid products A (flagged) and B, this
     * gives [tile, A].
     */
    private val shownPages = allPages.combineStates2(shownProducts) { allPages, shownProducts ->
        allPages.filter { it.isHighlightedTile || shownProducts.contains(it.product) }
    }

    /**
     * Recomputed whenever the data, the pages, the index or the tab changes. The current contract
     * is shown as a card built from its partner flag, its contingents and its price.
     */
    internal val uiState: DerivedStateFlow<SelectionUiState> = productsData.combineStates5(
        shownPages,
        allPages,
        selectedProductIndex,
        tabSelection
    ) { productsData, shownPages, allPages, selectedIndex, tabSelection ->
        val currentProduct = ProductCardImage(
            hasPartnerCard = productsData?.currentContract?.isPartnerCard == true,
            contingents = productsData?.currentContract?.contingents.orEmpty(),
            price = productsData?.currentContract?.price?.let { RecurringPriceWithCharges(null, null, it) }
        )

        // Tabs appear only when both kinds exist; with one kind the list is empty and tabSelection
        // keeps its default.
        val shownTabs = if (hasPostpaidProducts && hasPrepaidProducts) {
            listOf(
                SelectionUiState.Tab(R.string.product_change_select_postpaid),
                SelectionUiState.Tab(R.string.product_change_select_prepaid)
            )
        } else {
            emptyList()
        }

        SelectionUiState(currentProduct, shownPages, allPages, selectedIndex, tabSelection, shownTabs)
    }

    /**
     * Example: with products A (flagged) and B, the filter on and the feature flag enabled, only A
     * is kept. With the filter off, or with no flagged product, both are kept.
     */
    private fun filterProducts(
        products: List<ProductChangeData.Product>,
        filterState: Boolean
    ): List<ProductChangeData.Product> {
        // If there are no flags in the products,the filtering should be disabled
        // Otherwise show only the flagged products if the filter state is set to true
        val shouldBeFiltered = products.hasFlaggedProduct() && filterState && FeatureFlags.isEnabled()
        // A null isFlagged counts as not flagged.
        return products.filter { it.isFlagged == true || !shouldBeFiltered }
    }

    /**
     * A null list counts as having no flagged product.
     */
    private fun List<ProductChangeData.Product>?.hasFlaggedProduct() = this?.any { it.isFlagged == true } ?: false

    init {
        // On a tab change, sets the matching product type and restores that type's remembered
        // index. Nothing happens if the type is already set, so a repeated emission does not
        // overwrite the current index.
        tabSelection
            .observe(viewModelScope) {
                if (it == 0) {
                    // Postpaid product category selected
                    if (productType.upstream.value != ProductType.POST_PAID) {
                        productType.dispatchOnMainThread(ProductType.POST_PAID)
                        // Clamps the remembered index to the shown pages. A remembered 5 with
                        // three pages gives 2; with no pages lastIndex is -1, and maxOf lifts it
                        // to 0.
                        selectedProductIndex.value = maxOf(
                            0,
                            minOf(
                                selectedPostpaidProductIndex.upstream.value,
                                shownPages.value.lastIndex
                            )
                        )
                    }
                } else {
                    // Prepaid product category selected
                    if (productType.upstream.value != ProductType.PRE_PAID) {
                        productType.dispatchOnMainThread(ProductType.PRE_PAID)
                        selectedProductIndex.value = maxOf(
                            0,
                            minOf(
                                selectedPrepaidProductIndex.upstream.value,
                                shownPages.value.lastIndex
                            )
                        )
                    }
                }
            }

        // Copies each new index into the slot of the current type. A null type, before the first
        // tab emission, falls into the prepaid slot.
        selectedProductIndex
            .observe(viewModelScope) { selectedProductIndex ->
                if (productType.upstream.value == ProductType.POST_PAID) {
                    // Postpaid product selected
                    selectedPostpaidProductIndex.dispatchOnMainThread(selectedProductIndex)
                } else {
                    // Prepaid product selected
                    selectedPrepaidProductIndex.dispatchOnMainThread(selectedProductIndex)
                }
            }
    }

    /**
     * Maps each view action to a state change, an effect or a navigation.
     */
    fun handleEvent(event: SelectionAction) {
        when (event) {
            is SelectionAction.TabChange -> tabSelection.value = event.index
            is SelectionAction.ProductPageChange -> selectedProductIndex.value = event.index
            // The teaser's button lifts the filter of its type, so all of its tariffs are shown.
            is SelectionAction.ShowAllProducts -> if (event.type == ProductType.PRE_PAID) {
                filterPrepaidProducts.value = false
            } else {
                filterPostpaidProducts.value = false
            }
            is SelectionAction.ProductClick -> navigateToConfigurator(
                event.product.id, event.product.partnerProductId, emptyList(), isDeepLink = false
            )
            is SelectionAction.PurchaseDeviceClick -> effects.value = ViewEffect.NavigateToDevicePurchase(event.product)
            is SelectionAction.FootnoteClick -> navController.navigateToPath(
                "full_screen_dialog",
                Bundle().apply {
                    putString("fullscreen dialog title", event.productName)
                    putString("fullscreen dialog content", FootnoteFormatter.format(event.footnotes))
                }
            )
        }
    }

    /** The view's names for the product data, the teasers' visibility and the opening of a product. */
    val purchaseFlow get() = productsData
    /**
     * A teaser counts as visible while its filter is still on.
     */
    val prePaidTeaserVisible get() = filterPrepaidProducts
    val postPaidTeaserVisible get() = filterPostpaidProducts
    val viewEffect get() = effects

    /**
     * allowPurchasableProductsOpening is passed on as the configurator's isDeepLink value.
     */
    fun openProduct(
        productId: String,
        productOptionId: String?,
        productOptionIds: List<String>,
        allowPurchasableProductsOpening: Boolean,
    ) = navigateToConfigurator(productId, productOptionId, productOptionIds, allowPurchasableProductsOpening)

    /**
     * Hands the configurator the product ids, the option ids copied into an ArrayList as Bundle
     * requires, and the current product data as a Parcelable, so it works on the same data as this
     * screen.
     */
    fun navigateToConfigurator(
        selectedProductId: String,
        partnerProductId: String?,
        optionIds: List<String>,
        isDeepLink: Boolean,
    ) {
        navController.navigateToPath(
            "product_change_configurator",
            Bundle().apply {
                putString("productId", selectedProductId)
                putString("partnerProductId", partnerProductId)
                putBoolean("isDeepLink", isDeepLink)
                putStringArrayList("optionIds", ArrayList(optionIds))
                putParcelable("productsData", productsData.upstream.value)
            }
        )
    }

    /**
     * Effects the view reacts to. Only None and NavigateToDevicePurchase are set in this class;
     * the others come from the companion helpers.
     */
    internal sealed class ViewEffect {
        data object None : ViewEffect()
        data object Finish : ViewEffect()
        data object ShowDeeplinkFailure : ViewEffect()
        data class NavigateToWebCSCForConfiguration(val url: String) : ViewEffect()
        data class NavigateToDevicePurchase(val product: ProductChangeData.Product) : ViewEffect()

        companion object {
            /** A product that is not ordered in the app opens its web page; without one it is not found. */
            fun OpenExternally(url: String?) = url?.let { NavigateToWebCSCForConfiguration(it) } ?: ShowDeeplinkFailure
            /**
             * Another name for ShowDeeplinkFailure; each access returns the same object.
             */
            val NotFound get() = ShowDeeplinkFailure
        }
    }
}
