package de.talvovio.meincongstar.shared.util

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import de.talvovio.penny.R

/** Makes the links of a text open through [ExternalUrls] and shows them in a colour. */
object FeedbackTextBuilder {

    /**
     * Replaces each link of [text] by one in [color] (underlined when [underline], bold when
     * [bold]) that [externalUrls] opens, and lets [textView] follow taps on them.
     */
    @JvmStatic
    fun prepareLinks(
        textView: TextView,
        externalUrls: ExternalUrls,
        @ColorInt color: Int,
        text: Spannable,
        underline: Boolean,
        bold: Boolean
    ): Spannable {
        val result = SpannableString(text)
        result.getSpans(0, result.length, URLSpan::class.java).forEach { span ->
            val start = result.getSpanStart(span)
            val end = result.getSpanEnd(span)
            result.removeSpan(span)
            result.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = externalUrls.openUrl(widget.context, span.url)

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = color
                    paint.isUnderlineText = underline
                    paint.isFakeBoldText = bold
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        return result
    }

    /** [html] as styled text, its links in the app's colour. */
    @JvmStatic
    fun fromHtml(html: String, context: Context, flags: Int): Spannable {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, flags))
        val linkColor = ContextCompat.getColor(context, R.color.primary)
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            text.setSpan(ForegroundColorSpan(linkColor), text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /** The backend's HTML [text] as styled text; nothing for none. */
    @JvmStatic
    fun build(text: String?, context: Context): Spannable =
        fromHtml(text.orEmpty(), context, HtmlCompat.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun buildSpanned(text: String?, context: Context): Spanned = build(text, context)

    /**
     * [text] with [icon] in front of each of its lines, followed by [padding] pixels of space: a
     * check mark before each point of a list.
     */
    @JvmStatic
    fun insertIcon(text: Spannable, icon: Drawable, padding: Int): SpannableStringBuilder {
        val result = SpannableStringBuilder(text)
        val paddedIcon = InsetDrawable(icon, 0, 0, padding, 0).apply {
            setBounds(0, 0, icon.bounds.width() + padding, icon.bounds.height())
        }
        var lineStart = 0
        while (lineStart < result.length) {
            result.insert(lineStart, "\uFFFC ")
            result.setSpan(ImageSpan(paddedIcon, ImageSpan.ALIGN_BASELINE), lineStart, lineStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val lineEnd = result.indexOf('\n', lineStart)
            if (lineEnd < 0) break
            lineStart = lineEnd + 1
        }
        return result
    }
}
