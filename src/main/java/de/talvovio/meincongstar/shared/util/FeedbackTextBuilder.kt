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
}
