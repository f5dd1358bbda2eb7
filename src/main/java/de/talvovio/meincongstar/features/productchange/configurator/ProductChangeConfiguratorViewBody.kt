package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composer

private class ProductChangeConfiguratorViewBody(
    private val uiState: ProductChangeConfiguratorUiState,
    private val onEvent: (ConfiguratorEvent) -> Unit
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips the body only when the mask reports no changed input and the composer allows
        // skipping.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Nothing is drawn while productDataState is null.
            uiState.productDataState?.let { productDataState ->
                ProductChangeConfiguratorContent(
                    uiState,
                    onEvent,
                    productDataState,
                    composer,
                    0x208,
                )
            }
        }
    }
}
