/*
 * Defines the closed set of user actions on the product-change selection screen, each carrying
 * only the data its handler needs; the typealias below exposes the same type under another name.
 */
package de.talvovio.meincongstar.features.productchange.selection

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import obfuscated.DiscountItem

sealed class SelectionAction {
    data class FootnoteClick(val footnotes: List<DiscountItem>, val productName: String) : SelectionAction()
    data class ProductClick(val product: ProductChangeData.Product) : SelectionAction()
    data class PurchaseDeviceClick(val product: ProductChangeData.Product) : SelectionAction()
    /**
     * Carries a page index, while TabChange carries a tab index; both are plain Ints with no range
     * check here.
     */
    data class ProductPageChange(val index: Int) : SelectionAction()
    data class TabChange(val index: Int) : SelectionAction()
    data class ShowAllProducts(val type: ProductType) : SelectionAction()
}

/** The screen's events under the name the view gives them. */
typealias ProductChangeSelectionEvent = SelectionAction
