/*
 * Renders the friend zone explanation from a FriendZoneUiState: a centred title and description,
 * then one card that lists each discount level as a row. Each row has a square FriendZoneCard
 * beside that level's title and description. The view holds no state of its own apart from the
 * scroll position, and nothing in it sends events back (onEvent is null). Test tags carry each
 * level's list index so tests can address single rows.
 */
package de.talvovio.meincongstar.features.recommend.explanation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme
import androidx.compose.material.Card
import de.talvovio.meincongstar.features.recommend.detail.FriendZoneCard
import obfuscated.FairTheme
import obfuscated.FriendZoneUiState
import obfuscated.paddingDefault
import obfuscated.paddingMedium
import obfuscated.paddingSmall
import obfuscated.scaledSpace

/**
 * Everything shown comes from uiState. An empty discountLevels list still draws the card, with
 * only its top padding.
 */
@Composable
fun FriendZoneExplanationView(
    uiState: FriendZoneUiState
) {
    MainTheme {
        // The padding comes before verticalScroll, so the padded margin stays outside the
        // scrolling area and the title, description and card scroll inside it.
        Column(
            modifier = Modifier
                .testTag("friend zone explanation view")
                .padding(paddingMedium)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = uiState.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = paddingSmall)
                    .testTag("friend zone explanation title"),
                style = FairTheme.typography.titleStyle,
                color = FairTheme.colors.primary,
                textAlign = TextAlign.Center
            )

            Text(
                text = uiState.description,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = paddingSmall)
                    .testTag("friend zone explanation subtitle"),
                color = FairTheme.colors.primary,
                textAlign = TextAlign.Center,
                style = FairTheme.typography.subtitleStyle
            )

            Card(
                modifier = Modifier
                    .fillMaxWidth(),
            ){
                // There is no bottom padding here, because each level row adds paddingSmall below
                // itself and the last row supplies the card's bottom gap.
                Column (
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = paddingDefault,
                            top = paddingSmall,
                            end = paddingDefault
                        )
                ){
                    // The index feeds FriendZoneCard and the test tags, so the second level gets
                    // "friend zone box title 1". measuredWidth receives the raw width or null,
                    // while the modifier below falls back to 80 dp. For example, a width of 120f
                    // gives a 120 dp square with measuredWidth 120 dp, and no width gives an 80 dp
                    // square with measuredWidth null.
                    uiState.discountLevels.forEachIndexed { index, level ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = paddingSmall),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Falls back to an 80 dp wide square card when no width was passed
                            FriendZoneCard(
                                modifier = Modifier
                                    .width((uiState.cardWidth ?: 80f).dp)
                                    .aspectRatio(1f),
                                discountLevel = level,
                                measuredWidth = uiState.cardWidth?.dp,
                                onEvent = null,
                                index = index,
                            )
                            // The row's CenterVertically alignment centres this text block against
                            // the square card, and paddingMedium on each text keeps the text clear
                            // of the card.
                            Column {
                                // The bottom gap of scaledSpace(0.5f) is the only spacing between
                                // a level's title and its description.
                                Text(
                                    modifier = Modifier
                                        .padding(start = paddingMedium, bottom = scaledSpace(0.5f))
                                        .testTag("friend zone box title $index"),
                                    text = level.title,
                                    style = FairTheme.typography.titleTextStyle,
                                )
                                // The description uses the default text style and has no bottom
                                // padding; the enclosing row's bottom padding separates it from
                                // the next level.
                                Text(
                                    modifier = Modifier
                                        .padding(start = paddingMedium)
                                        .testTag("friend zone box description $index"),
                                    text = level.description,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
