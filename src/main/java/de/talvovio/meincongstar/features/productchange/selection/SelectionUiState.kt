/*
 * Holds the selection screen's display state: the current product card, the shown and full page
 * lists, and the selected page and tab. Tab resolves its title from a string resource only inside
 * composition.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import obfuscated.ProductCardImage

data class SelectionUiState(
    val currentProduct: ProductCardImage,
    val shownPages: List<Page>,
    val allPages: List<Page>,
    val currentPageIndex: Int,
    val selectedTabIndex: Int,
    val tabs: List<Tab>,
) {
    /**
     * Both getters only alias the index fields, so they always equal currentPageIndex and
     * selectedTabIndex.
     */
    val selectedProductIndex get() = currentPageIndex
    val selectedTab get() = selectedTabIndex

    data class Tab(
        @StringRes val titleRes: Int,
    ) {
        val title: String
            @Composable get() = stringResource(titleRes)
    }

    /**
     * A page's product may be null, and its own index fields default to null and 0.
     */
    data class Page(
        val type: ProductType,
        val product: ProductChangeData.Product?,
        val isHighlightedTile: Boolean = false,
        val currentPageIndex: Int? = null,
        val selectedTabIndex: Int = 0,
    )
}
