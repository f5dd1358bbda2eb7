/*
 * Value holder pairing an optional span style with an optional paragraph style. Equality and
 * hashing cover both fields.
 */
package obfuscated

class PlatformTextStyle(val spanStyle: PlatformSpanStyle?, val paragraphStyle: PlatformParagraphStyle?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PlatformTextStyle) {
            return false
        }
        val that = other
        val paragraph = that.paragraphStyle
        if (paragraphStyle != paragraph) {
            return false
        }
        if (spanStyle != that.spanStyle) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The hash is 31 times the span hash plus the paragraph hash, with null counting as 0. For
        // example, two null styles give 0.
        val i = (if (spanStyle != null) spanStyle.hashCode() else 0) * 31
        return i + (if (paragraphStyle != null) paragraphStyle.hashCode() else 0)
    }

    override fun toString(): String {
        return "PlatformTextStyle(spanStyle=$spanStyle, paragraphSyle=$paragraphStyle)"
    }

    /**
     * The no-argument form leaves spanStyle null and builds a PlatformParagraphStyle from 0.
     */
    constructor() : this(null, PlatformParagraphStyle(0))
}
