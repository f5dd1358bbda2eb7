/*
 * Provides the animation spec for the label progress value of a Transition.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

internal object LabelProgressSpec {

    @Composable
    operator fun invoke(segment: Transition.Segment<*>): FiniteAnimationSpec<Float> {
        // Every segment gets the same tween of 150 milliseconds with no delay, using the library's
        // default easing.
        return tween(150, 0)
    }
}
