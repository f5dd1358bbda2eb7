package de.talvovio.meincongstar.features.options.mixer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * The marks of a [SnapSeekBar]'s markers: [markerCount] short vertical strokes spread evenly over
 * the bounds, the first and the last [inset] pixels in from the edges (at the centre of the thumb
 * in its end positions).
 */
class MarkerDrawable(private val inset: Float, strokeWidth: Float) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.strokeWidth = strokeWidth
        style = Paint.Style.STROKE
    }

    private var markerCount = 0

    fun setMarkerCount(markerCount: Int) {
        this.markerCount = markerCount
        invalidateSelf()
    }

    fun setMarkerColor(@ColorInt color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (markerCount <= 0) return
        val left = bounds.left + inset
        val width = bounds.width() - 2 * inset
        val spacing = if (markerCount == 1) 0f else width / (markerCount - 1)
        val top = bounds.top + bounds.height() / 4f
        val bottom = bounds.bottom - bounds.height() / 4f
        for (i in 0 until markerCount) {
            val x = left + i * spacing
            canvas.drawLine(x, top, x, bottom, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
