/*
 * Composable body that draws ProductChangeConfiguratorContent only when the UI state carries
 * product data.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

private class ProductChangeConfiguratorViewBody(
    private val uiState: ProductChangeConfiguratorUiState,
    private val onEvent: (ConfiguratorEvent) -> Unit
) {
    @Composable
    fun invoke() {
            // When productDataState is null nothing is drawn; otherwise the non-null value is
            // passed as the third argument.
            uiState.productDataState?.let { productDataState ->
                ProductChangeConfiguratorContent(
                    uiState,
                    onEvent,
                    productDataState,
                )
            }
    }
}
