package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import obfuscated.FairTheme
import obfuscated.SelectionBoxOptionData
import obfuscated.SelectionBoxOptionTestTags

/**
 * One choice of a list or grid: a card with a title and an optional description, framed more
 * strongly while it is selected. A tap calls [onClick].
 */
@Composable
fun SelectionBoxOption(
    data: SelectionBoxOptionData,
    testTags: SelectionBoxOptionTestTags,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BaseCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTags.box)
            .clickable { onClick() },
        color = if (data.isSelected) FairTheme.colors.backgroundEmphasis else FairTheme.colors.cardBackground,
        borderWidth = if (data.isSelected) 2.dp else 1.dp,
        borderColor = if (data.isSelected) FairTheme.colors.selectedColor else FairTheme.colors.border,
    ) {
        Column {
            Text(
                modifier = Modifier.testTag(testTags.title),
                text = data.title,
                style = FairTheme.typography.titleSmall.copy(color = FairTheme.colors.titleText)
            )
            data.description?.let {
                Text(
                    modifier = Modifier.testTag(testTags.description),
                    text = it,
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.priceText)
                )
            }
        }
    }
}
