package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ResourceUtils {

    /** The drawable with the given id, themed for [context]. */
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawableResId: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableResId)
}
