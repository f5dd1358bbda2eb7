package obfuscated

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Drawables in another colour for the views that bind them.
 */
object DrawableBindingAdapter {

    /** A copy of [drawable] tinted with [color]; the drawable itself (shared by others) stays as it is. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }

    /** Shows [drawable], tinted with the colour [color], at the end of [textView]'s text; null removes it. */
    @JvmStatic
    fun setDrawableColored(textView: TextView, drawable: Drawable?, @ColorRes color: Int) {
        val tinted = drawable?.let { tint(it, ContextCompat.getColor(textView.context, color)) }
        val drawables = textView.compoundDrawablesRelative
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], tinted, drawables[3])
    }
}
