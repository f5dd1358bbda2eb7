/*
 * Composable contract that draws content and returns its AnimationState.
 */
package obfuscated

import androidx.compose.runtime.Composable

interface ContentRenderer {
    @Composable
    fun render(
        halfExtended: Boolean,
        interactionSource: MutableInteractionSource
    ): AnimationState
}
