/*
 * Walks the window's whole view tree, depth first, giving each text view the provider's typeface
 * for its current style.
 */
package de.talvovio.meincongstar.ui.fonts

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider

/**
 * Sets the app's typefaces on the texts of a screen, keeping each text's weight.
 */
object CustomFontApplier {

    @JvmStatic
    fun applyTo(activity: Activity, fontProvider: CustomFontProvider) {
        applyTo(activity.window.decorView, fontProvider)
    }

    private fun applyTo(view: View, fontProvider: CustomFontProvider) {
        // A text view without a typeface asks for style 0; a null answer from the provider leaves
        // its typeface unchanged.
        when (view) {
            is TextView -> fontProvider.typefaceFor(view.typeface?.style ?: 0)?.let { view.typeface = it }
            is ViewGroup -> for (index in 0 until view.childCount) applyTo(view.getChildAt(index), fontProvider)
        }
    }
}
