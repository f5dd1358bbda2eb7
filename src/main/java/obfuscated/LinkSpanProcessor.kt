package obfuscated

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner

/**
 * Makes the links of a text tappable in a TextView: each URL span becomes a [LinkSpan] tied to
 * the view (and let go of when the view's lifecycle ends).
 */
class LinkSpanProcessor {

    fun attach(textView: TextView, text: Spannable) {
        text.getSpans(0, text.length, URLSpan::class.java).filter { it !is LinkSpan }.forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val flags = text.getSpanFlags(span)
            text.removeSpan(span)
            val linkSpan = LinkSpan(span.url)
            linkSpan.textView = textView
            textView.findViewTreeLifecycleOwner()?.lifecycle?.addObserver(linkSpan.LifecycleCleaner())
            text.setSpan(linkSpan, start, end, flags)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        @JvmField
        val linker = LinkSpanProcessor()
    }
}
