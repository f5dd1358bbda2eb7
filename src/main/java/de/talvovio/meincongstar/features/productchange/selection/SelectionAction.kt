package de.talvovio.meincongstar.features.productchange.selection

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import obfuscated.DiscountItem

/**
 * Events from the product selection screen. Page and tab changes carry only an index. Clicks carry
 * the data their handler needs.
 */
sealed class SelectionAction {
    data class OnFootnoteClick(val footnotes: List<DiscountItem>, val productName: String) : SelectionAction()
    data class OnProductClick(val product: ProductChangeData.Product) : SelectionAction()
    data class OnPurchaseDeviceClick(val product: ProductChangeData.Product) : SelectionAction()
    data class OnProductPageChange(val index: Int) : SelectionAction()
    data class OnTabChange(val index: Int) : SelectionAction()
    data class OnShowAllProducts(val type: ProductType) : SelectionAction()
}
