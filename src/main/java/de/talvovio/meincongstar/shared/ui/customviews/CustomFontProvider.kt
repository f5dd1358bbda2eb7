package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import de.talvovio.penny.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's own typefaces for texts of the older screens: the normal and the bold weight.
 */
@Singleton
class CustomFontProvider @Inject constructor(private val context: Context) {

    val normal: Typeface? by lazy { ResourcesCompat.getFont(context, R.font.normal_font) }

    val bold: Typeface? by lazy { ResourcesCompat.getFont(context, R.font.bold_font) }

    /** The app's typeface in the weight of [style] (bold or normal). */
    fun typefaceFor(style: Int): Typeface? = if (style and Typeface.BOLD != 0) bold else normal
}
