package de.talvovio.meincongstar.core.util.html

import android.content.res.Resources
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import androidx.compose.foundation.Image
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AnnotatedStringBuilderConfig

/**
 * Builds the styled text of rendered HTML: links carry a "Link" annotation with their target,
 * list items start with the configured bullet, and images follow as inline content once loaded.
 */
class AnnotatedStringBuilder(
    private val config: AnnotatedStringBuilderConfig,
    private val resources: Resources,
) {
    private val builder = AnnotatedString.Builder()
    private val inlineContent = MutableStateFlow<Map<String, InlineTextContent>?>(null)

    /** Appends [spanned] (without the blank lines the parser leaves at its end) with its styles. */
    fun append(spanned: Spanned, spanFactory: HtmlSpanFactory) {
        val text = spanned.toString().trimEnd()
        val bullets = spanned.getSpans(0, text.length, BulletSpan::class.java).map { spanned.getSpanStart(it) }.toSet()
        val images = spanned.getSpans(0, text.length, ImageSpan::class.java).associateBy { spanned.getSpanStart(it) }
        // Bullets and images go into the text, so a parsed position moves by what was inserted
        // before it: a span starts after a bullet inserted at its start and ends before one.
        val startAt = IntArray(text.length + 1)
        val endAt = IntArray(text.length + 1)
        for (index in 0..text.length) {
            endAt[index] = builder.length
            if (index in bullets) appendBullet()
            startAt[index] = builder.length
            if (index == text.length) break
            val image = images[index]
            // An image is drawn in place of the parser's object replacement character.
            if (image != null) appendImage(image, spanFactory) else builder.append(text[index])
        }

        if (config.textColor != Color.Unspecified) {
            builder.addStyle(SpanStyle(color = config.textColor), startAt[0], builder.length)
        }
        spanned.getSpans(0, text.length, Any::class.java).forEach { span ->
            val start = startAt[spanned.getSpanStart(span).coerceIn(0, text.length)]
            val end = endAt[spanned.getSpanEnd(span).coerceIn(0, text.length)]
            if (start >= end) return@forEach
            if (span is URLSpan) {
                builder.addStyle(
                    SpanStyle(
                        color = config.linkColor,
                        textDecoration = if (config.underlineLinks) TextDecoration.Underline else null,
                    ),
                    start,
                    end,
                )
                if (config.linksClickable) builder.addStringAnnotation("Link", span.url, start, end)
            } else {
                spanFactory.spanStyleOf(span)?.let { builder.addStyle(it, start, end) }
            }
        }
    }

    private fun appendBullet() {
        builder.appendInlineContent(BULLET_ID, "•")
        builder.append("  ")
        val size = config.bulletSize
        val bullet = InlineTextContent(Placeholder(size, size, PlaceholderVerticalAlign.TextCenter)) {
            Image(config.bulletImage, contentDescription = null, colorFilter = ColorFilter.tint(config.bulletColor))
        }
        inlineContent.value = (inlineContent.value ?: emptyMap()) + (BULLET_ID to bullet)
    }

    private fun appendImage(span: ImageSpan, spanFactory: HtmlSpanFactory) {
        val id = "image:${span.source}"
        builder.appendInlineContent(id, "\uFFFC")
        spanFactory.loadImage(span.source) { bitmap ->
            // The image keeps its size in density-independent units.
            val density = resources.displayMetrics.density
            val placeholder = Placeholder((bitmap.width / density).sp, (bitmap.height / density).sp, PlaceholderVerticalAlign.TextCenter)
            val content = InlineTextContent(placeholder) { Image(bitmap = bitmap, contentDescription = null) }
            inlineContent.value = (inlineContent.value ?: emptyMap()) + (id to content)
        }
    }

    fun build(): AnnotatedString = builder.toAnnotatedString()

    /** The inline content of bullets and images; images are added as they are loaded. */
    fun buildInlineMap(): Flow<Map<String, InlineTextContent>?> = inlineContent

    private companion object {
        const val BULLET_ID = "bullet"
    }
}
