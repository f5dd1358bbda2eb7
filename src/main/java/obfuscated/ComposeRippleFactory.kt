package obfuscated

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * Passes its bounded, radius and color settings straight to the base factory.
 */
@StabilityHint
class ComposeRippleFactory(
    bounded: Boolean,
    radius: Float,
    color: StateValue
) : androidx.compose.material.ripple.b(bounded, radius, color) {

    @Composable
    override fun c(
        interactionSource: InteractionStream,
        bounded: Boolean,
        radius: Float,
        color: StateValue,
        rippleAlpha: StateValue
    ): androidx.compose.material.ripple.a {
        // The ripple is attached to a view group found from the current host view.
        val view = ViewGroupFinder.find(LocalView.current)
        // A new instance is created only when the source, this factory or the host view changes.
        return remember(interactionSource, this, view) {
            androidx.compose.material.ripple.a(bounded, radius, color, rippleAlpha, view)
        }
    }
}
