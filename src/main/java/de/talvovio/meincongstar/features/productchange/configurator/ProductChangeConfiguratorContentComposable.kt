package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

/**
 * Replays ProductChangeConfiguratorContent with its stored arguments.
 */
@Composable
internal fun ProductChangeConfiguratorContentComposable(
    uiState: ProductChangeConfiguratorUiState,
    onEvent: (ConfiguratorEvent) -> Unit,
    productDataState: ProductChangeConfiguratorUiState.ProductDataState,
) {
        ProductChangeConfiguratorContent(
            uiState,
            onEvent,
            productDataState,
        )
}
