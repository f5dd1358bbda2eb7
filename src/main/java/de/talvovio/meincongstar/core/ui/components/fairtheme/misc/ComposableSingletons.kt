package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds shared lambdas so each is created once and then reused. The holders are named without
 * the "Kt" suffix, which the Compose compiler gives its own lambda classes.
 */
object ComposableSingletons {

    object BottomSheet {
        val emptyContent: @Composable () -> Unit = {}
    }

    object SkeletonLayout {
        val skeletonContent: @Composable (Modifier) -> Unit = { NoOpShape(it) }
    }
}
