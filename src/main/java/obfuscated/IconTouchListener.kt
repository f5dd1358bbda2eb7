package obfuscated

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * Runs [onClickedAction] when a touch is lifted on the icon at the end of a text field: the last
 * [iconSpace] pixels inside its padding. [bounds] takes the field's visible area on each touch.
 */
class IconTouchListener(
    private val bounds: Rect,
    private val iconSpace: Int,
    private val onClickedAction: () -> Unit,
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        view.getDrawingRect(bounds)
        val iconStart = bounds.right - view.paddingRight - iconSpace
        if (event.x + view.scrollX >= iconStart) {
            if (event.action == MotionEvent.ACTION_UP) onClickedAction()
            // Touches on the icon don't move the cursor.
            return true
        }
        return false
    }
}
