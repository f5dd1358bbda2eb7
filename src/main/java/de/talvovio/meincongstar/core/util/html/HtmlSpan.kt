/*
 * Defines the sealed set of span markers that HTML conversion produces; each subclass carries only
 * the value its style needs. Every marker also inherits mutable depth, count and openSpans state.
 * Object subclasses are singletons, so all uses of Bold, Italic and the like share one copy of
 * that state.
 */
package de.talvovio.meincongstar.core.util.html

import android.text.Layout
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import obfuscated.ImageAttributes

/**
 * Span types produced while converting HTML into styled text.
 */
sealed class HtmlSpan {
    /**
     * These base fields are not part of the data-class equals and hashCode. Two Heading(2) values
     * with different depth or count still compare equal.
     */
    var depth: Int = 0
    var count: Int = 0
    val openSpans: LinkedHashMap<Any, Any> = LinkedHashMap()

    object Bold : HtmlSpan()
    data class Background(val color: Int) : HtmlSpan()
    data class Blockquote(
        val marginLeft: TextUnit = 40.sp
    ) : HtmlSpan()

    class Font : HtmlSpan() {
        // The equals, hashCode and toString methods all read face, so calling any of them before
        // face is assigned throws UninitializedPropertyAccessException.
        lateinit var face: String

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Font) return false
            return face == other.face
        }

        // The hash follows face alone. A Font should keep the same face while it is a key in a
        // hashed collection such as openSpans, or later lookups will miss it.
        override fun hashCode(): Int = face.hashCode()

        override fun toString(): String = "Font(face=$face)"
    }

    class Href : HtmlSpan() {
        var href: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Href) return false
            return href == other.href
        }

        /**
         * A null href hashes to 0, and two Href instances with null href compare equal.
         */
        override fun hashCode(): Int = href?.hashCode() ?: 0

        override fun toString(): String = "Href(href=$href)"
    }

    data class Image(
        val source: String?,
        val imageGetter: HtmlRenderer.ImageGetter?,
        val attributes: ImageAttributes?
    ) : HtmlSpan()

    data class Foreground(val color: Int) : HtmlSpan()
    data class Heading(val level: Int) : HtmlSpan()
    data class Alignment(val alignment: Layout.Alignment) : HtmlSpan()
    object HorizontalRule : HtmlSpan()
    object ListBullet : HtmlSpan()
    object ListNumber : HtmlSpan()
    object Italic : HtmlSpan()
    object Code : HtmlSpan()
    object Underline : HtmlSpan()

    object Paragraph : HtmlSpan()

    object Strikethrough : HtmlSpan()
    object Superscript : HtmlSpan()
    object Subscript : HtmlSpan()
    data class AbsoluteSize(val textSize: Int) : HtmlSpan()
    data class RelativeSize(val textProportion: Float) : HtmlSpan()
    data class Newline(val numNewlines: Int) : HtmlSpan()
}
