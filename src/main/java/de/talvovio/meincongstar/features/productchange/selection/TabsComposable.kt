package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composer
import obfuscated.pw

internal class TabsComposable(
    private val uiState: SelectionUiState,
    private val onEvent: (SelectionAction) -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * The force argument is ignored; Tabs always receives the flags captured at construction.
     */
    override fun invoke(composer: Composer, force: Int) {
        Tabs(uiState, onEvent, composer, pw.c1(changed or 0x1))
    }
}
