package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import android.widget.Button
import android.view.View

/**
 * Loads and tints the drawables of the older screens' views.
 */
object DrawableUtils {

    /** The drawable [drawableRes]; it must exist. */
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable =
        AppCompatResources.getDrawable(context, drawableRes)!!

    /** The drawable a view's attribute at [index] names; null when the attribute is not set. */
    @JvmStatic
    fun getDrawableAttribute(context: Context, attributes: TypedArray, index: Int): Drawable? =
        attributes.getResourceId(index, 0).takeIf { it != 0 }?.let { getDrawable(context, it) }

    /** A tinted copy of [drawable]; the drawable itself keeps its colours. */
    @JvmStatic
    fun tint(drawable: Drawable, @ColorInt color: Int): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }

    /** Puts [drawableRes] in [colorRes] at the end of [view]'s text; nothing without a view. */
    @JvmStatic
    fun setTintedIcon(view: TextView?, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int) {
        view ?: return
        val icon = getDrawable(view.context, drawableRes)?.let { tint(it, ContextCompat.getColor(view.context, colorRes)) }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }

    /** The switch's thumb in [color] when on, and its track in a light shade of it. */
    @JvmStatic
    fun tintSwitch(@ColorInt color: Int, switch: SwitchCompat) {
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val off = ContextCompat.getColor(switch.context, android.R.color.darker_gray)
        switch.thumbTintList = ColorStateList(states, intArrayOf(color, off))
        switch.trackTintList = ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(color, 0x80), ColorUtils.setAlphaComponent(off, 0x80)))
    }

    /** Puts [drawable] at the start of [view]'s text, in its own size. */
    @JvmStatic
    fun setStartDrawable(view: TextView, drawable: Drawable?) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    /** A button in [buttonColor] with its text in [textColor]. */
    @JvmStatic
    fun tintButton(button: Button, @ColorInt textColor: Int, @ColorInt buttonColor: Int) {
        button.setTextColor(textColor)
        button.backgroundTintList = ColorStateList.valueOf(buttonColor)
    }

    /** The done button of an order: filled with [buttonColor], its text in [textColor]. */
    @JvmStatic
    fun styleDoneButton(button: Button, @ColorInt buttonColor: Int, @ColorInt textColor: Int) =
        tintButton(button, textColor, buttonColor)

    /** Tints [view]'s background in the colour [colorRes]. */
    @JvmStatic
    fun tintView(view: View, @ColorRes colorRes: Int) {
        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes))
    }
}
