package obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image in the text, centred on the line's text instead of sitting on its baseline.
 */
class CenteredImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        val image = drawable
        val metrics = paint.fontMetricsInt
        // The middle of the text (between ascent and descent) on this line.
        val centre = y + (metrics.descent + metrics.ascent) / 2
        canvas.save()
        canvas.translate(x, (centre - image.bounds.height() / 2).toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
