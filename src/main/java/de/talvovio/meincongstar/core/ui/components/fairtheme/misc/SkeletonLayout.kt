package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import obfuscated.FairTheme
import obfuscated.FeatureFlags

/**
 * While [isLoading] (and where the brand shows skeletons), a placeholder of
 * [loadingDisplayHeight] stands where the content will be; otherwise the content is shown while
 * [isVisible]. Both get the same [modifier].
 */
@Composable
fun SkeletonLayout(
    isLoading: Boolean,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    loadingDisplayHeight: Dp = FairTheme.dimensions.skeletonHeight,
    skeleton: @Composable (Modifier) -> Unit = ComposableSingletons.SkeletonLayout.skeletonContent,
    content: @Composable (Modifier) -> Unit,
) {
    if (isLoading && FeatureFlags.skeletonEnabled()) {
        skeleton(
            modifier
                .fillMaxWidth()
                .height(loadingDisplayHeight)
                .clip(RoundedCornerShape(FairTheme.dimensions.cornerRadius))
                .background(FairTheme.colors.skeleton)
                .testTag("skeleton")
        )
    } else if (isVisible) {
        content(modifier)
    }
}

/**
 * A shape that only takes the size and look its [modifier] gives it.
 */
@Composable
fun NoOpShape(modifier: Modifier) {
    Box(modifier)
}
