/*
 * Draws the card-shaped window of the scanner. The view sets its height to 0.635 of its width.
 * After normal drawing, it erases a rounded rectangle over nearly its whole area so that whatever
 * lies beneath shows through.
 */
package de.talvovio.meincongstar.features.activatesim.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import de.talvovio.meincongstar.shared.util.ViewUtils

/**
 * Overlay that clears a rounded, card-shaped area so the camera preview shows through.
 */
class ScannerGraphic(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    init {
        // Renders into a software layer so that the CLEAR transfer mode in draw erases this view's
        // own pixels to transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private val padding = 16f
    private val ratio = 0.635f

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL

        // The cut-out is the view width less the 16 dp padding in pixels from dpToPx, at full
        // height and centred. Example: 1000 px wide with 32 px padding gives a 968 px window
        // starting at x 16.
        val width = width.toFloat() - ViewUtils.dpToPx(this, padding)
        val height = height.toFloat()

        val left = (getWidth() - width) / 2
        val top = (getHeight() - height) / 2
        val rect = RectF(left, top, left + width, top + height)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        val radius = ViewUtils.dpToPx(this, 6f)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = measuredWidth

        val heightMode = MeasureSpec.EXACTLY
        val heightSize = (widthSize * ratio).toInt()

        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode)

        // The second measure pass forces an exact height: a measured width of 1000 px gives 635
        // px.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
