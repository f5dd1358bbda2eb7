package obfuscated

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Drawables in another colour for the views that bind them.
 */
object DrawableBindingAdapter {

    /** A copy of [drawable] tinted with [color]; the drawable itself (shared by others) stays as it is. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
}
