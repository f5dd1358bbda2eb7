package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composer
import obfuscated.pw

internal class ProductPagesContent(
    private val uiState: SelectionUiState,
    private val onEvent: (SelectionAction) -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * The force argument is ignored; ProductPages always receives the flags captured at
     * construction.
     */
    override fun invoke(composer: Composer, force: Int) {
        ProductPages(uiState, onEvent, composer, pw.c1(changed or 0x1))
    }
}
