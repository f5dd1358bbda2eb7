/*
 * Renders the link list card from the card view model's state, or from a fixed single-entry
 * preview in selection mode. LinkListCardView picks the state to show and draws nothing when it is
 * Hidden. For Loading and Visible it wraps the content in SkeletonLayout. LinkListCard then draws
 * one clickable row per LinkCardItem, each with a title, a gap and a tinted arrow, and passes
 * clicks to the view model's onLinkClick.
 */
package de.talvovio.meincongstar.features.linklistcard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import obfuscated.DisplayOptions
import obfuscated.FairTheme
import obfuscated.Link
import obfuscated.LinkCardItem
import obfuscated.SelectionMode

@Composable
fun LinkListCardView(
    displayOptions: DisplayOptions,
) {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<LinkListCardViewModel>()
    // collectAsState recomposes on each uiState emission and starts from the StateFlow's current
    // value, which is Hidden until the combined flows produce another state.
    val linkListCardState by viewModel.uiState.collectAsState()

    // In selection mode a placeholder entry is shown regardless of the loaded state
    val linkListCardState2 = when (displayOptions.displayMode) {
        // Selection mode ignores the view model and builds a Visible state with one item titled by
        // the fake-data string and a default Link(), so a preview appears even when the real state
        // would be Hidden.
        SelectionMode.Selection -> {
            LinkListCardState.Visible(
                links = listOf(LinkCardItem(stringResource(de.talvovio.penny.R.string.dashboard_components_fake_data), Link())),
            )
        }
        else -> linkListCardState
    }

    // Hidden skips composition entirely, so no skeleton takes space; Loading and Visible both go
    // into SkeletonLayout.
    if (linkListCardState2 != LinkListCardState.Hidden) {
        // Loading gives isLoading true and isVisible false, and Visible gives the reverse; the
        // content lambda draws the card only for Visible.
        SkeletonLayout(
            isLoading = linkListCardState2 is LinkListCardState.Loading,
            isVisible = linkListCardState2 is LinkListCardState.Visible,
            modifier = displayOptions.modifier,
        ) { cardModifier ->
            if (linkListCardState2 is LinkListCardState.Visible) {
                // The local val is smart-cast to Visible, so it can be passed as the state
                // directly.
                LinkListCard(
                    state = linkListCardState2,
                    modifier = cardModifier,
                    onLinkClick = viewModel::onLinkClick
                )
            }
        }
    }
}

/**
 * Uses the same cardPadding on all four sides; the link_list_card tag and the indexed per-row tags
 * let UI tests address each row, its title and its arrow.
 */
@Composable
fun LinkListCard(
    state: LinkListCardState.Visible,
    modifier: Modifier = Modifier,
    onLinkClick: (Link) -> Unit,
) = BaseCard(
    modifier = modifier.testTag("link_list_card"),
    padding = PaddingValues(
        start = FairTheme.spacing.cardPadding,
        top = FairTheme.spacing.cardPadding,
        end = FairTheme.spacing.cardPadding,
        bottom = FairTheme.spacing.cardPadding,
    ),
) {
    // Rows are spaced by itemGap, and the column adds another itemGap above and below inside the
    // card padding.
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.itemGap),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = FairTheme.spacing.itemGap),
    ) {
        // The index only feeds the test tags, so the second item gets "link_list_card_item 1"; a
        // click passes the item's Link, not its index.
        state.links.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .debounceClickable { onLinkClick(item.link) }
                    .testTag("link_list_card_item $index"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width left after the spacer and the arrow, so
                // long titles wrap there and the arrow stays at the right edge.
                Text(
                    text = item.title,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("link_list_card_item_title $index"),
                    style = FairTheme.typography.body,
                )

                Spacer(modifier = Modifier
                    .width(FairTheme.spacing.itemGap))

                // A null contentDescription marks the arrow as decorative for accessibility
                // services, and the tint applies the theme icon color.
                Image(
                    modifier = Modifier
                        .size(FairTheme.spacing.iconSize)
                        .testTag("link_list_card_item_arrow $index"),
                    painter = painterResource(de.talvovio.penny.R.drawable.ic_fair_arrow_right),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(FairTheme.colors.icon),
                )
            }
        }
    }
}
