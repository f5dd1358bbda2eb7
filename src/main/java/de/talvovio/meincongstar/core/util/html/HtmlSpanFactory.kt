package de.talvovio.meincongstar.core.util.html

import android.content.res.Resources
import android.graphics.Typeface
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import de.talvovio.penny.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns the spans the platform's HTML parser sets into Compose text styles, and loads the images
 * of `<img>` tags (drawables of the app, named by their source) in the background.
 */
class HtmlSpanFactory(
    private val resources: Resources,
    private val coroutineScope: CoroutineScope,
) {

    /** The text style of a character span; null for a span that is no character style. */
    fun spanStyleOf(span: Any): SpanStyle? = when (span) {
        is StyleSpan -> when (span.style) {
            Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
            Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
            Typeface.BOLD_ITALIC -> SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
            else -> null
        }
        is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
        is StrikethroughSpan -> SpanStyle(textDecoration = TextDecoration.LineThrough)
        is ForegroundColorSpan -> SpanStyle(color = Color(span.foregroundColor))
        is BackgroundColorSpan -> SpanStyle(background = Color(span.backgroundColor))
        is RelativeSizeSpan -> SpanStyle(fontSize = span.sizeChange.em)
        is SuperscriptSpan -> SpanStyle(baselineShift = BaselineShift.Superscript)
        is SubscriptSpan -> SpanStyle(baselineShift = BaselineShift.Subscript)
        is TypefaceSpan -> if (span.family == "monospace") SpanStyle(fontFamily = FontFamily.Monospace) else null
        else -> null
    }

    /**
     * Loads the drawable named [source] and hands it to [onLoaded] on the main thread; an image
     * the app does not have is left out.
     */
    fun loadImage(source: String?, onLoaded: (ImageBitmap) -> Unit) {
        val packageName = resources.getResourcePackageName(R.drawable.ic_fair_bullet)
        val id = source?.let { resources.getIdentifier(it, "drawable", packageName) } ?: 0
        if (id == 0) return
        coroutineScope.launch(Dispatchers.Default) {
            val drawable = ResourcesCompat.getDrawable(resources, id, null) ?: return@launch
            val bitmap = drawable.toBitmap().asImageBitmap()
            withContext(Dispatchers.Main) { onLoaded(bitmap) }
        }
    }
}
