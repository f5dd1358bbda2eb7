package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

/** Texts of string resources with their styling and links kept. */
object ResourceFormatter {
    @JvmStatic
    fun getSpannable(context: Context, @StringRes textRes: Int): SpannableString =
        SpannableString(context.getText(textRes))

    /**
     * The string [textRes] filled with [args], its markup (e.g. <b>) applied.
     */
    @JvmStatic
    fun format(context: Context, @StringRes textRes: Int, vararg args: Any?): Spanned =
        HtmlCompat.fromHtml(context.getString(textRes, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * The form of the plural [pluralRes] for [quantity], filled with [args], its markup applied.
     */
    @JvmStatic
    fun formatPlural(context: Context, @PluralsRes pluralRes: Int, quantity: Int, vararg args: Any?): Spanned =
        HtmlCompat.fromHtml(context.resources.getQuantityString(pluralRes, quantity, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
