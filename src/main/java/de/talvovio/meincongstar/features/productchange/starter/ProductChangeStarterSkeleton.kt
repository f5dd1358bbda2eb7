/*
 * Draws a placeholder layout of shimmering shapes for the product change starter, filling the
 * screen on the theme background. From top to bottom it stacks a wide 100 dp bar, an optional
 * extra bar gated by isExtraSkeletonEnabled, a row of three 400 dp tall boxes and a centered row
 * of three squares. All sizes and radii except the two fixed heights come from
 * FairDesign.dimensions. The test tag lets UI tests find this layout.
 */
package de.talvovio.meincongstar.features.productchange.starter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.meincongstar.core.ui.skeleton.shimmer
import obfuscated.FairDesign
import obfuscated.FairTheme
import obfuscated.isExtraSkeletonEnabled

@Composable
fun ProductChangeStarterSkeleton() {
    Column(
        Modifier
            .fillMaxSize()
            .background(FairTheme.colors.background)
            .testTag("product change starter skeleton content"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val skeletonProperties = FairDesign.dimensions
        // All three boxes in the middle row share this height, so they line up.
        val itemHeight = 400.dp

        SpacerColumn(skeletonProperties.topSpacing)
        // Padding comes after fillMaxWidth, so the shimmer is inset by horizontalPadding on both
        // sides instead of reaching the screen edges.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .padding(horizontal = skeletonProperties.horizontalPadding)
                .shimmer(
                    shape = RoundedCornerShape(skeletonProperties.cornerRadius)
                )
        )

        SpacerColumn(skeletonProperties.itemSpacing)
        // The extra item brings its own trailing spacer, so the gap before the next row stays one
        // itemSpacing whether or not it is shown.
        if (isExtraSkeletonEnabled()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(skeletonProperties.extraItemHeight)
                    .padding(horizontal = skeletonProperties.horizontalPadding)
                    .shimmer(
                        shape = RoundedCornerShape(skeletonProperties.altCornerRadius)
                    )
            )
            SpacerColumn(skeletonProperties.itemSpacing)
        }

        // Weights 1, 16 and 1 split the width left after the unweighted spacers: with 360 dp left,
        // the side boxes get 20 dp each and the middle box gets 320 dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the end corners are rounded; the start corners stay square against the screen
            // edge, since the row has no padding.
            Box(
                modifier = Modifier
                    .weight(1f, true)
                    .height(itemHeight)
                    .shimmer(
                        shape = RoundedCornerShape(
                            topEnd = skeletonProperties.cornerRadius,
                            bottomEnd = skeletonProperties.cornerRadius
                        )
                    )
            )
            // The spacers between the boxes reuse topSpacing.
            SpacerRow(skeletonProperties.topSpacing)
            Box(
                modifier = Modifier
                    .weight(16f, true)
                    .height(itemHeight)
                    .shimmer(
                        shape = RoundedCornerShape(skeletonProperties.cornerRadius),
                    )
            )
            SpacerRow(skeletonProperties.topSpacing)
            // Mirrors the first box: only the start corners are rounded, and the end edge stays
            // square.
            Box(
                modifier = Modifier
                    .weight(1f, true)
                    .height(itemHeight)
                    .shimmer(
                        shape = RoundedCornerShape(
                            topStart = skeletonProperties.cornerRadius,
                            bottomStart = skeletonProperties.cornerRadius
                        )
                    )
            )
        }
        SpacerColumn(skeletonProperties.sectionSpacing)
        // Arrangement.Center keeps the three squares and their spacers centered as one group.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier
                .size(skeletonProperties.rowHeight)
                .shimmer(
                    shape = RoundedCornerShape(skeletonProperties.cornerRadius)
                )
            )
            // The spacer gets rowHeight, the same value as each square's size, so squares and gaps
            // are equally wide.
            SpacerRow(skeletonProperties.rowHeight)
            Box(modifier = Modifier
                .size(skeletonProperties.rowHeight)
                .shimmer(
                    shape = RoundedCornerShape(skeletonProperties.cornerRadius)
                )
            )
            SpacerRow(skeletonProperties.rowHeight)
            Box(modifier = Modifier
                .size(skeletonProperties.rowHeight)
                .shimmer(
                    shape = RoundedCornerShape(skeletonProperties.cornerRadius)
                )
            )
        }
    }
}
