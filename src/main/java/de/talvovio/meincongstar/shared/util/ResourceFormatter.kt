package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.text.SpannableString
import androidx.annotation.StringRes

/** Texts of string resources with their styling and links kept. */
object ResourceFormatter {
    @JvmStatic
    fun getSpannable(context: Context, @StringRes textRes: Int): SpannableString =
        SpannableString(context.getText(textRes))
}
