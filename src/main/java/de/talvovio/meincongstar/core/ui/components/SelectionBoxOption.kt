/*
 * Draws one selectable option as a full-width, tagged, clickable BaseCard whose taps go to
 * onClick. The text colour and border are worked out first from data and the optional colors. A
 * top-aligned row then lays out an optional radio, a weighted text column, an optional info icon
 * and, for selected non-radio options, a check mark. The background ignores colors and always uses
 * the theme's emphasis or card colour.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.SelectionBoxOptionColors
import obfuscated.SelectionBoxOptionData
import obfuscated.SelectionBoxOptionTestTags

/**
 * One choice of a list or grid: a card with a title and an optional description, framed more
 * strongly while it is selected. A tap calls [onClick]. With [colors] the frame and texts take
 * those colours; a single choice ([SelectionBoxOptionData.isRadio]) shows a radio mark; a price,
 * with its note is shown when given; [onInfoClick] adds an info icon.
 */
@Composable
fun SelectionBoxOption(
    data: SelectionBoxOptionData,
    testTags: SelectionBoxOptionTestTags,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: SelectionBoxOptionColors? = null,
    onInfoClick: (() -> Unit)? = null,
) {
    // The title and the price share this colour: the theme's title colour when colors is null,
    // otherwise the selected or unselected text colour from colors.
    val textColor = when {
        colors == null -> FairTheme.colors.titleText
        data.isSelected -> colors.selectedTextColor
        else -> colors.unselectedTextColor
    }
    BaseCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTags.box)
            .clickable { onClick() },
        color = if (data.isSelected) FairTheme.colors.backgroundEmphasis else FairTheme.colors.cardBackground,
        borderWidth = if (data.isSelected || data.hasError) 2.dp else 1.dp,
        borderColor = when {
            // An error outranks selection in both width and colour. For example, hasError = true
            // with isSelected = false still draws a 2 dp border in the error colour. Custom colors
            // can replace only the selected and unselected border colours, never the error one.
            data.hasError -> FairTheme.colors.error
            data.isSelected -> colors?.selectedBorderColor ?: FairTheme.colors.selectedColor
            else -> colors?.unselectedBorderColor ?: FairTheme.colors.border
        },
    ) {
        Row(verticalAlignment = Alignment.Top) {
            if (data.isRadio) {
                // The radio is only a marker with no handler of its own; its tag is built from the
                // box tag, e.g. "<box> radio".
                RadioButton(selected = data.isSelected, onClick = null, modifier = Modifier.testTag("${testTags.box} radio"))
                SpacerRow(FairTheme.spacing.xs)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    modifier = Modifier.testTag(testTags.title),
                    text = data.title,
                    style = FairTheme.typography.titleSmall.copy(color = textColor)
                )
                data.description?.let {
                    // The description is always drawn in the theme's price-text colour, whatever
                    // the selection state or colors say.
                    Text(
                        modifier = Modifier.testTag(testTags.description),
                        text = it,
                        style = FairTheme.typography.body.copy(color = FairTheme.colors.priceText)
                    )
                }
                // The price and its note are stacked under the title in the same column, and each
                // is skipped when null.
                data.price?.let {
                    Text(text = it, style = FairTheme.typography.bodyBold.copy(color = textColor))
                }
                data.priceInfo?.let {
                    Text(text = it, style = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.textSecondary))
                }
            }
            if (onInfoClick != null) {
                // The icon has its own clickable nested inside the card's, so a tap on it is
                // consumed there and calls onInfoClick rather than onClick. Its tint falls back to
                // the theme primary colour.
                Icon(
                    painter = painterResource(R.drawable.fair_info_circle_outlined),
                    contentDescription = stringResource(R.string.selection_box_info_description),
                    modifier = Modifier.testTag("${testTags.box} info").clickable { onInfoClick() },
                    tint = colors?.checkmarkColor ?: FairTheme.colors.primary,
                )
            }
            // Radio options never show the check mark. Checkbox-style options show it only while
            // selected, in checkmarkColor or else the theme's selected colour.
            if (!data.isRadio && data.isSelected) {
                Text(text = "✓", style = FairTheme.typography.bodyBold.copy(color = colors?.checkmarkColor ?: FairTheme.colors.selectedColor))
            }
        }
    }
}
