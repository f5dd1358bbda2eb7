package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

@Composable
internal fun ProductChangeConfiguratorViewBody(
    uiState: ProductChangeConfiguratorUiState,
    onEvent: (ConfiguratorEvent) -> Unit
) {
            // Nothing is drawn while productDataState is null.
            uiState.productDataState?.let { productDataState ->
                ProductChangeConfiguratorContent(
                    uiState,
                    onEvent,
                    productDataState,
                )
            }
}
