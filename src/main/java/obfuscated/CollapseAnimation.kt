package obfuscated

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Shrinks [view] from [initialHeight] pixels to no height; at the end the view wraps its content
 * again (whoever hides it sets it gone then).
 */
class CollapseAnimation(private val initialHeight: Int, private val view: View) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams.height =
            if (interpolatedTime >= 1f) android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            else initialHeight - (initialHeight * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
