package de.talvovio.meincongstar.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A view that notifies when a touch starts while another window covers it.
 */
class OverlayDetectingView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Null means overlays are detected but nothing is notified.
     */
    var onOverlayDetectedListener: (() -> Unit)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so the listener fires at most once per gesture start. A
        // null event is ignored.
        if (
            ev != null &&
            ev.action == MotionEvent.ACTION_DOWN &&
            (
                // another visible window lay over the touched point
                (ev.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 ||
                    // another visible window covered part of this window
                    (ev.flags and MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0
                )
        ) {
            onOverlayDetectedListener?.invoke()
        }
        // Always defers to FrameLayout, so detection never intercepts the touch and the gesture
        // still reaches child views.
        return super.onInterceptTouchEvent(ev)
    }
}
