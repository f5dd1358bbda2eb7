package de.talvovio.meincongstar.shared.util

import android.widget.TextView
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider

/** Sets the app's own typeface on texts, in the weight they already have. */
object FontHelper {
    @JvmStatic
    fun applyFont(customFontProvider: CustomFontProvider, textView: TextView) {
        customFontProvider.typefaceFor(textView.typeface?.style ?: 0)?.let { textView.typeface = it }
    }
}
