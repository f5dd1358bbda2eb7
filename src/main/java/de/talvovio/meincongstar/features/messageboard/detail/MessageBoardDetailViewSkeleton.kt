/*
 * Draws a static shimmering placeholder layout made only of fixed-size boxes and spacers inside
 * one full-screen column. Three stacked sections make up the outline: a centered header group, a
 * left-aligned group of narrow lines, and a centered rounded block at the bottom. Every box gets
 * the shimmer modifier, so the sizes here only shape the outline. The function takes no parameters
 * and reads no state.
 */
package de.talvovio.meincongstar.features.messageboard.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.skeleton.shimmer
import androidx.compose.foundation.shape.RoundedCornerShape

@Composable
fun MessageBoardDetailViewSkeleton() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Centered header group: a 220 by 40 dp bar, a 260 by 20 dp bar and a wide block 140 dp
        // tall, separated by 24 and 32 dp spacers.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SpacerColumn(24.dp)
            Box(
                Modifier
                    .size(width = 220.dp, height = 40.dp)
                    .shimmer()
            )
            SpacerColumn(24.dp)
            Box(
                Modifier
                    .size(width = 260.dp, height = 20.dp)
                    .shimmer()
            )
            SpacerColumn(32.dp)
            // Horizontal padding comes before height, so the block spans the full width minus 40
            // dp on each side; it is the only box that passes isLarge = true to shimmer.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .height(140.dp)
                    .shimmer(isLarge = true)
            )
        }
        // A start padding of 40 dp lines these rows up with the left edge of the wide block above.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SpacerColumn(32.dp)
            // Three single-box rows, each 16 dp tall, with widths of 240, 170 and 220 dp and 14 dp
            // spacers between them, give a ragged right edge.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(
                            width = 240.dp,
                            height = 16.dp
                        )
                        .shimmer()
                )
            }
            SpacerColumn(14.dp)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(
                            width = 170.dp,
                            height = 16.dp
                        )
                        .shimmer()
                )
            }
            SpacerColumn(14.dp)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(
                            width = 220.dp,
                            height = 16.dp
                        )
                        .shimmer()
                )
            }
        }
        // This spacer belongs to the outer column and separates the line group from the bottom
        // block.
        SpacerColumn(32.dp)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This is the only box with a custom shape: 280 by 48 dp, with a 32 dp
            // RoundedCornerShape passed to shimmer.
            Box(
                Modifier
                    .size(width = 280.dp, height = 48.dp)
                    .shimmer(shape = RoundedCornerShape(32.dp))
            )
        }
    }
}
