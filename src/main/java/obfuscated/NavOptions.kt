package obfuscated

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform

/**
 * How a navigation is shown: the transition between the old and the new top screen, or the
 * controller's default when null.
 */
class NavOptions(
    val transition: (AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform)?
)
