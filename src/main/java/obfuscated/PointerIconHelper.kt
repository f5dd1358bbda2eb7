/*
 * Sets a view's pointer icon from a spec. A wrapped icon clears it to null, an Android icon maps
 * to its system type, and any other spec gets the default icon. The view is written only when the
 * icon changes.
 */
package obfuscated

import android.view.PointerIcon
import android.view.View

internal object PointerIconHelper {
    fun applyPointerIcon(view: View, pointerIcon: PointerIconSpec) {
        val icon = when (pointerIcon) {
            is WrappedPointerIcon -> null
            is AndroidPointerIcon -> PointerIcon.getSystemIcon(view.context, pointerIcon.type)
            else -> PointerIcon.getSystemIcon(view.context, PointerIcon.TYPE_DEFAULT)
        }
        if (view.pointerIcon != icon) {
            view.pointerIcon = icon
        }
    }
}
