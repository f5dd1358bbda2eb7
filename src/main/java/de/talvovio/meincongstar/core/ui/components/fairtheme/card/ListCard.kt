/*
 * Shows a titled list of rows inside a card. The items are first reduced to the enabled ones and
 * then laid out one per row, with a divider between neighbours. Each row has a weighted title on
 * the left and a tinted icon on the right. A tap on a row goes through debounceClickable to that
 * item's own onItemClicked handler.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.penny.R
import kotlinx.collections.immutable.ImmutableList
import obfuscated.FairTheme
import obfuscated.ListCardItem
import obfuscated.ListCardTitle

/**
 * A card of tappable rows under an optional title. Only the rows that are enabled are offered;
 * each ends in its icon, and a row that leaves the app says so to accessibility services.
 */
@Composable
fun ListCard(
    items: ImmutableList<ListCardItem>,
    modifier: Modifier = Modifier,
    title: ListCardTitle? = null,
) {
    // Filtering before the loop means index counts only the rows that are shown. The index > 0
    // test therefore never puts a divider above the first visible row, even when disabled items
    // come first. For example, items [off, on, on] give two rows and one divider. If every item is
    // disabled, the card is empty but the title is still drawn.
    val shown = items.filter { it.enabled }
    Column(modifier = modifier.fillMaxWidth()) {
        // With a null title the card starts at the top of the column, with no title spacing above
        // it.
        title?.let {
            Text(
                text = it.title,
                modifier = Modifier
                    .padding(bottom = FairTheme.spacing.itemSpacing)
                    .testTag(it.testTag),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.titleText),
            )
        }
        // Zero card padding lets dividers and row highlights reach the card's edges. Each row adds
        // its own contentPadding inside its click area instead.
        BaseCard(padding = PaddingValues(0.dp)) {
            Column {
                shown.forEachIndexed { index, item ->
                    if (index > 0) Divider(color = FairTheme.colors.divider)
                    // The click modifier comes before padding, so the padded area is part of the
                    // tap target too. A row with useExternalAppAction gets a spoken click label.
                    // Other rows pass null and keep the default.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .debounceClickable(
                                onClickLabel = if (item.useExternalAppAction) stringResource(R.string.list_card_opens_external_page) else null,
                                onClick = item.onItemClicked,
                            )
                            .padding(FairTheme.spacing.contentPadding),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the title all the width the icon does not need. A long
                        // title wraps instead of pushing the icon out of the row. item.title is a
                        // string resource id, not text.
                        Text(
                            text = stringResource(item.title),
                            modifier = Modifier.weight(1f).testTag(item.testTag),
                            style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary),
                        )
                        // A null contentDescription keeps the icon out of accessibility; the row's
                        // title and click label carry the meaning. Items without a trailingIcon
                        // get the right arrow.
                        Image(
                            painter = painterResource(item.trailingIcon ?: R.drawable.ic_fair_arrow_right),
                            contentDescription = null,
                            modifier = Modifier.size(FairTheme.spacing.iconSize),
                            colorFilter = ColorFilter.tint(FairTheme.colors.icon),
                        )
                    }
                }
            }
        }
    }
}
