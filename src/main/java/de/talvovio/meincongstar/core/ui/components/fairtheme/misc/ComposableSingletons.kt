package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds shared lambdas so each is created once and then reused.
 */
object ComposableSingletons {

    object BottomSheetKt {
        val emptyContent: @Composable () -> Unit = {}
    }

    object SkeletonLayoutKt {
        val skeletonContent: @Composable (Modifier) -> Unit = { NoOpShape(it) }
    }
}
