package de.talvovio.meincongstar.core.ui.databinding

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

/**
 * Marks text like a highlighter: each line gets a box in [highlightColor] behind it, [strokeWidth]
 * wider than the text on each side ([textColor] is the colour of the text drawn on it). [lineHeight] is the line height
 * the view had before the highlight, so that removing the span can restore it.
 */
class StyledLineSpan(
    @JvmField val lineHeight: Int,
    private val textColor: Int,
    private val highlightColor: Int,
    private val strokeWidth: Float,
) : LineBackgroundSpan {

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val width = paint.measureText(text, start, end)
        val oldColor = paint.color
        paint.color = highlightColor
        canvas.drawRect(RectF(left - strokeWidth, top.toFloat(), left + width + strokeWidth, bottom.toFloat()), paint)
        paint.color = oldColor
    }
}
