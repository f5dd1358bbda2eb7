/*
 * Shows an image placed through an ImagePositioner, with the scale type fixed to MATRIX. Size
 * changes, drawable changes and parent layout changes each call positioner.update(), while
 * setImagePosition forwards to setPosition.
 */
package obfuscated

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class PositionedImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {
    val positioner: ImagePositioner = ImagePositioner(this)

    init {
        // MATRIX makes the view draw with its image matrix instead of a built-in fit.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        positioner.update()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The superclass constructor may call this before positioner is assigned.
        @Suppress("UNNECESSARY_SAFE_CALL")
        positioner?.update()
    }

    fun setImagePosition(position: ImagePosition) {
        positioner.setPosition(position)
    }

    /**
     * Null params set both sizes to 0; MATCH_PARENT and WRAP_CONTENT pass through as -1 and -2.
     */
    fun setParentLayoutParams(params: ViewGroup.LayoutParams?) {
        positioner.parentWidth = params?.width ?: 0
        positioner.parentHeight = params?.height ?: 0
        positioner.update()
    }
}
