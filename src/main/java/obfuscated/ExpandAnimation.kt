package obfuscated

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Grows [view] from no height to [targetHeight] pixels; at the end the view wraps its content
 * again.
 */
class ExpandAnimation(private val targetHeight: Int, private val view: View) : Animation() {

    init {
        view.layoutParams.height = 0
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams.height =
            if (interpolatedTime >= 1f) android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            else (targetHeight * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
