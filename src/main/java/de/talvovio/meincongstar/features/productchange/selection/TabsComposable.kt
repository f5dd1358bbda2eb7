/*
 * Captures the selection state and event callback so that Tabs can be passed along and invoked as
 * a composable that takes no arguments.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composable

internal class TabsComposable(
    private val uiState: SelectionUiState,
    private val onEvent: (SelectionAction) -> Unit,
) {
    /**
     * Recomposes Tabs with the captured arguments.
     */
    @Composable
    operator fun invoke() {
        Tabs(uiState, onEvent)
    }
}
