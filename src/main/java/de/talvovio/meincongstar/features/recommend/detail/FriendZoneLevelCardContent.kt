/*
 * Draws the friend zone body of the level card: a header row with the teaser text and a right
 * arrow, then a row with one FriendZoneCard per entry of uiState.discounts. Each FriendZoneCard
 * gets its index, its discount level and the same onEvent callback, so taps inside it reach the
 * caller's handler.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import de.talvovio.meincongstar.core.ui.cardLabel
import de.talvovio.penny.R
import obfuscated.RecommendationState
import obfuscated.horizontalSpacing
import obfuscated.itemSpacing
import obfuscated.verticalSpacing

@Composable
internal fun FriendZoneLevelCardContent(
    uiState: RecommendationState,
    onEvent: (RecommendationDetailAction) -> Unit
) {
    // Only start, top and end are padded here; the bottom gap comes from the discount row's own
    // bottom padding.
    Column(
        modifier = Modifier.padding(
            start = horizontalSpacing(),
            top = verticalSpacing(),
            end = horizontalSpacing(),
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the text all the width the icon leaves free, so a long teaser wraps
            // and the arrow stays at the right edge.
            Text(
                text = uiState.friendZoneTeaser,
                modifier = Modifier
                    .padding(bottom = itemSpacing())
                    .weight(1f)
                    .testTag("friend zone level card label"),
                style = MaterialTheme.typography.cardLabel,
            )
            Icon(
                painter = painterResource(id = R.drawable.accordion_arrow_right),
                contentDescription = "Freundeskreis Level klicken",
                modifier = Modifier.testTag("friend zone level card icon arrow right"),
                tint = colorResource(id = R.color.on_background)
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = itemSpacing()),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // weight is only reachable inside RowScope, and sharing one weighted modifier gives
            // every card an equal share, e.g. three discounts get a third of the width each before
            // padding.
            val itemModifier = Modifier.weight(1f)
            // An empty list draws no cards, but the row still adds its bottom padding.
            uiState.discounts
                .forEachIndexed { index, level ->
                    // the first card pads towards its right neighbour, the second on both sides, all others to the left
                    when (index) {
                        0 -> FriendZoneCard(
                            modifier = itemModifier.padding(end = itemSpacing()),
                            discountLevel = level,
                            onEvent = onEvent,
                            index = index,
                        )
                        // Half spacing on each side keeps the gaps even for three cards: 1 + 0.5 =
                        // 1.5 between cards 0 and 1, and 0.5 + 1 = 1.5 between cards 1 and 2; from
                        // a fourth card on, the gap is 1.
                        1 -> FriendZoneCard(
                            modifier = itemModifier.padding(horizontal = itemSpacing() / 2),
                            discountLevel = level,
                            onEvent = onEvent,
                            index = index,
                        )
                        else -> FriendZoneCard(
                            modifier = itemModifier.padding(start = itemSpacing()),
                            discountLevel = level,
                            onEvent = onEvent,
                            index = index,
                        )
                    }
                }
        }
    }
}
