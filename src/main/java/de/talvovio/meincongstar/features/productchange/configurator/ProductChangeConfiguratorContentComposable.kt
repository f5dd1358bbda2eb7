package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Replays ProductChangeConfiguratorContent with its stored arguments. Bit 0 forces the body to
 * run, and the incoming mask is ignored.
 */
private class ProductChangeConfiguratorContentComposable(
    private val uiState: ProductChangeConfiguratorUiState,
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val productDataState: ProductChangeConfiguratorUiState.ProductDataState,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, p2: Int) {
        ProductChangeConfiguratorContent(
            uiState,
            onEvent,
            productDataState,
            composer,
            updateChangedFlags(changed or 1)
        )
    }
}
