/*
 * Stores a UI state, an event sink and a product data state, then draws
 * ProductChangeConfiguratorContent with them when invoke runs in a composable scope; the product
 * data state is supplied on its own rather than read from uiState.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

/**
 * Replays ProductChangeConfiguratorContent with its stored arguments.
 */
private class ProductChangeConfiguratorContentComposable(
    private val uiState: ProductChangeConfiguratorUiState,
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val productDataState: ProductChangeConfiguratorUiState.ProductDataState,
    private val changed: Int,
) {
    @Composable
    fun invoke() {
        ProductChangeConfiguratorContent(
            uiState,
            onEvent,
            productDataState,
        )
    }
}
