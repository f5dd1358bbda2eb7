package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import obfuscated.FairTheme

@Composable
internal fun TabsContent(
    tabs: List<SelectionUiState.Tab>,
    uiState: SelectionUiState,
    onEvent: (SelectionAction) -> Unit
) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = uiState.selectedTabIndex == index
                val textStyle = if (isSelected) {
                    FairTheme.typography.tabSelected.copy(color = FairTheme.colors.buttonFilledText)
                } else {
                    FairTheme.typography.tabUnselected.copy(color = FairTheme.colors.textPrimary)
                }
                // Click handler is remembered and only recreated when onEvent or the index changes
                val clickHandler = remember(onEvent, index) { TabSelectClick(onEvent, index) }
                val content = Modifier.debounceClickable(onClick = clickHandler)
                // The test tag carries the index and selection state, so tests can find a tab and
                // check whether it is selected.
                Text(
                    stringResource(tab.titleRes),
                    content
                        .padding(vertical = FairTheme.spacing.tabVertical)
                        .testTag("tab selection title ${index} ${isSelected}"),
                    textAlign = TextAlign.Center,
                    style = textStyle,
                )
            }
}
