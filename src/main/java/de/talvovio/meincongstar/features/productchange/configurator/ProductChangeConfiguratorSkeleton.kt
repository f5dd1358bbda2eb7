/*
 * Draws a loading placeholder for the product change configurator. It is a full-size column of
 * shimmering blocks, placed top to bottom with gaps from theme dimensions or fixed dp values. The
 * blocks come in a fixed order, and the last one stretches to fill whatever height is left.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.components.SpacerColumn as VerticalSpacer
import de.talvovio.meincongstar.core.ui.skeleton.shimmer

import obfuscated.FairThemeColors as AppColors
import obfuscated.FairTheme as AppDimensions

@Composable
fun ProductChangeConfiguratorSkeleton() {
    val dimensions = AppDimensions.values
    // The larger blocks share this small-radius shape; the thin text-line bars below use shimmer's
    // default shape instead.
    val skeletonShape = RoundedCornerShape(dimensions.radiusSm)
    // Padding comes before background in the chain, so the background colour fills only the area
    // inside the horizontal padding; the test tag lets UI tests find the skeleton.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensions.md)
            .background(AppColors.palette.background)
            .testTag("product change configurator skeleton content")
    ) {
        VerticalSpacer(dimensions.xs)
        // A full-width 40 dp bar sits at the top, below an xs gap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .shimmer(
                    shape = skeletonShape
                )
        )

        VerticalSpacer(dimensions.lg)
        Box(
            modifier = Modifier
                .width(120.dp)
                .height(70.dp)
                .shimmer(
                    shape = skeletonShape
                )
        )

        // Three line placeholders, each 16 dp high and 240, 170 and 220 dp wide, are separated by
        // xxl gaps, each in its own vertically centred row.
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            VerticalSpacer(24.dp)

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(240.dp, 16.dp)
                        .shimmer()
                )
            }

            VerticalSpacer(dimensions.xxl)
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(170.dp, 16.dp)
                        .shimmer()
                )
            }

            VerticalSpacer(dimensions.xxl)
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(220.dp, 16.dp)
                        .shimmer()
                )
            }
        }

        VerticalSpacer(dimensions.md)
        // After an md gap comes a 100 by 55 dp block, then a 225 by 20 dp bar.
        Box(
            modifier = Modifier
                .width(100.dp)
                .height(55.dp)
                .shimmer(
                    shape = skeletonShape
                )
        )

        VerticalSpacer(dimensions.md)
        Box(
            modifier = Modifier
                .width(225.dp)
                .height(20.dp)
                .shimmer(
                    shape = skeletonShape
                )
        )

        VerticalSpacer(dimensions.xl)
        // fillMaxSize here takes the height left over in the column; only the top corners are
        // rounded with the xl radius, and this is the only block that passes disabledEffect = true
        // to shimmer.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .shimmer(
                    shape = RoundedCornerShape(
                        topStart = dimensions.radiusXl,
                        topEnd = dimensions.radiusXl
                    ),
                    disabledEffect = true
                )
        )
    }
}
