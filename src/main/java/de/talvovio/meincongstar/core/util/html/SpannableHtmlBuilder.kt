/*
 * Adapts a SpannableStringBuilder to SpannableTextOutput so the HTML renderer can append
 * characters and attach, query and remove spans on one growing text. Every call forwards to the
 * single text builder. Span creation goes through an HtmlSpanFactory that is built with this
 * builder and the resources.
 */
package de.talvovio.meincongstar.core.util.html

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.style.ParagraphStyle

/**
 * Implementation of [SpannableTextOutput] that wraps a [SpannableStringBuilder].
 */
class SpannableHtmlBuilder(resources: Resources) : SpannableTextOutput {
    val text = SpannableStringBuilder()
    /**
     * The factory receives this during construction; text is declared first, so it already exists
     * when the factory gets the reference.
     */
    val spanSink = HtmlSpanFactory(this, resources)

    override val length: Int
        get() = text.length

    override fun get(index: Int) = text[index]

    // Appends the given character.
    override fun append(ch: Char) {
        text.append(ch)
    }

    override fun appendText(text: String) {
        this.text.append(text)
    }

    override val spanFactory: HtmlRenderer.SpanSink
        get() = spanSink

    override fun removeSpan(span: Any) {
        text.removeSpan(span)
    }

    override fun setSpan(mark: Any, start: Int, end: Int, flags: Int) {
        text.setSpan(mark, start, end, flags)
    }

    override fun getSpanStart(span: Any): Int {
        return text.getSpanStart(span)
    }

    override fun getSpanEnd(span: ParagraphStyle): Int {
        return text.getSpanEnd(span)
    }

    /**
     * The search always starts at index 0, so the result holds spans of the given type that
     * overlap the range from the start of the text up to end.
     */
    override fun getSpans(end: Int, type: Class<ParagraphStyle>): List<ParagraphStyle> {
        return text.getSpans(0, end, type).toList()
    }
}
