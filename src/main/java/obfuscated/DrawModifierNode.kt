/*
 * Defines a modifier element that receives pointer events through one onPointerEvent callback.
 */
package obfuscated

import androidx.compose.ui.Modifier

interface DrawModifierNode : Modifier.Element {
    fun onPointerEvent(
        pointerEvent: FlushableListener
    )
}
