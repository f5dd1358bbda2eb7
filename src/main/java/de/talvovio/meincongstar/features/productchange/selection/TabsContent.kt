/*
 * Renders one clickable text label per tab as a composable lambda that receives the composer and
 * its change flags. For each tab it chooses the selected or unselected typography and colour by
 * comparing the tab's index with uiState.selectedTabIndex. It keeps a TabSelectClick in the
 * composition's remembered slots and gives it to debounceClickable, which builds the label's
 * modifier. Tapping a label therefore sends SelectionAction.TabChange with that tab's index
 * through onEvent.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import obfuscated.AppColors
import obfuscated.AppTheme
import obfuscated.a81
import obfuscated.zM0

internal class TabsContent(
    private val tabs: List<SelectionUiState.Tab>,
    private val uiState: SelectionUiState,
    private val onEvent: (SelectionAction) -> Unit
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the masked change bits equal 2, meaning no input changed,
        // and the composer permits skipping; otherwise every tab is emitted again.
        if (((changed and 0xB) != 2) || !composer.skipping) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = uiState.selectedTabIndex == index
                val textStyle = if (isSelected) {
                    AppTheme.typography.tabSelected.copy(color = AppColors.palette.tabSelected)
                } else {
                    AppTheme.typography.tabUnselected.copy(color = AppColors.palette.tabUnselected)
                }
                // Click handler is remembered and only recreated when onEvent or the index changes
                composer.K(-2073291748)
                val invalid = composer.J(onEvent) or composer.changed(index)
                var onClick = composer.rememberedValue()
                // Composer.Empty marks a slot that has never been filled, so the first composition
                // always creates the handler.
                if (invalid || onClick === Composer.Empty) {
                    onClick = TabSelectClick(onEvent, index)
                    composer.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                val clickHandler = onClick as () -> Unit
                composer.B()
                val content = debounceClickable(
                    Modifier,
                    null,
                    null,
                    null,
                    clickHandler,
                    composer,
                    15
                )
                // The test tag encodes the index and selection state, so the second tab, while
                // selected, is tagged "tab selection title 1 true".
                TextKt.b(
                    a81.P(tab.titleRes, composer),
                    content
                        .padding(vertical = AppTheme.spacing.tabVertical)
                        .testTag("tab selection title ${index} ${isSelected}"),
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    zM0(zM0.e),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    textStyle,
                    composer,
                    0,
                    0,
                    65020
                )
            }
        } else composer.skipToGroupEnd()
    }
}
