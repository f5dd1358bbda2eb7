package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import obfuscated.FairTheme

/** The index of the tab an [AnimatedTabRow] shows as selected. */
internal val LocalSelectedTabIndex = compositionLocalOf { 0 }

/**
 * One tab of an [AnimatedTabRow]: its label, light on the indicator when selected, and a click.
 */
@Composable
internal fun TextRowItem(
    index: Int,
    label: String,
    onClick: () -> Unit,
) {
    val isSelected = LocalSelectedTabIndex.current == index
    val textStyle = if (isSelected) {
        FairTheme.typography.tabSelected.copy(color = FairTheme.colors.buttonFilledText)
    } else {
        FairTheme.typography.tabUnselected.copy(color = FairTheme.colors.textPrimary)
    }
    // The test tag carries the index and selection state, so tests can find a tab and check
    // whether it is selected.
    Text(
        label,
        Modifier
            .debounceClickable(onClick = onClick)
            .padding(vertical = FairTheme.spacing.tabVertical)
            .testTag("tab selection title $index $isSelected"),
        textAlign = TextAlign.Center,
        style = textStyle,
    )
}
