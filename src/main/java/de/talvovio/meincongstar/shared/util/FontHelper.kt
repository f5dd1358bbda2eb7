package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.text.HtmlCompat
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider

/**
 * Texts in the app's own typefaces.
 */
object FontHelper {

    /** Sets the app's own typeface on texts, in the weight they already have. */
    @JvmStatic
    fun applyFont(customFontProvider: CustomFontProvider, textView: TextView) {
        customFontProvider.typefaceFor(textView.typeface?.style ?: 0)?.let { textView.typeface = it }
    }

    /**
     * [text] with its HTML markup applied, where bold and normal parts are set in the app's bold
     * and normal typeface: "Gebucht <b>heute</b>" shows "heute" in the bold font.
     */
    @JvmStatic
    fun formatWithCustomFonts(context: Context, customFontProvider: CustomFontProvider, text: String): CharSequence {
        val styled = SpannableStringBuilder(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        customFontProvider.normal?.let {
            styled.setSpan(CustomTypefaceSpan(it, 0), 0, styled.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        styled.getSpans(0, styled.length, StyleSpan::class.java).forEach { span ->
            val typeface = customFontProvider.typefaceFor(span.style) ?: return@forEach
            styled.setSpan(CustomTypefaceSpan(typeface, 0), styled.getSpanStart(span), styled.getSpanEnd(span), styled.getSpanFlags(span))
            styled.removeSpan(span)
        }
        return styled
    }
}
