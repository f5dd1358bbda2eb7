/*
 * Holds a selection state and event callback so that ProductPages can be handed around and later
 * invoked as a composable that takes no arguments.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composable

internal class ProductPagesContent(
    private val uiState: SelectionUiState,
    private val onEvent: (SelectionAction) -> Unit,
) {
    /**
     * Recomposes ProductPages with the captured arguments.
     */
    @Composable
    operator fun invoke() {
        ProductPages(uiState, onEvent)
    }
}
