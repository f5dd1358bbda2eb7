package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.text.HtmlCompat

/** HTML texts of the older screens. */
object HtmlHelper {

    /** [html] as styled text; an absent text is an empty one. */
    @JvmStatic
    fun fromHtml(html: String?, context: Context): Spanned =
        HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * [content] with each list bullet drawn as [bulletRes] (tinted in [tintColor] when given) and
     * the item's text [indentation] pixels beside it.
     */
    @JvmStatic
    fun replaceBullets(
        context: Context,
        content: Spanned,
        @DrawableRes bulletRes: Int,
        @ColorInt tintColor: Int?,
        indentation: Int
    ): CharSequence {
        val drawable = DrawableUtils.getDrawable(context, bulletRes) ?: return content
        val bullet = tintColor?.let { DrawableUtils.tint(drawable, it) } ?: drawable
        val result = SpannableStringBuilder(content)
        result.getSpans(0, result.length, BulletSpan::class.java).forEach { span ->
            val start = result.getSpanStart(span)
            val end = result.getSpanEnd(span)
            result.removeSpan(span)
            result.setSpan(DrawableBulletSpan(bullet, indentation), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    /** Draws the bullet at the start of an item's first line and indents the item's text. */
    private class DrawableBulletSpan(private val bullet: Drawable, private val indentation: Int) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int = bullet.intrinsicWidth + indentation

        override fun drawLeadingMargin(
            canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
        ) {
            if (!first || (text as? Spanned)?.getSpanStart(this) != start) return
            val size = minOf(bullet.intrinsicHeight.takeIf { it > 0 } ?: (bottom - top), bottom - top)
            val left = if (dir > 0) x else x - size
            val topOfBullet = top + (bottom - top - size) / 2
            bullet.setBounds(left, topOfBullet, left + size, topOfBullet + size)
            bullet.draw(canvas)
        }
    }
}
