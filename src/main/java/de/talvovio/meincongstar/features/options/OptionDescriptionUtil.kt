/*
 * Builds one styled text from an option's HTML info text and its localized price string, with only
 * the price span set in bold.
 */
package de.talvovio.meincongstar.features.options

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.text.HtmlCompat
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.penny.R

/**
 * The description of a bookable option as the older option lists show it: the option's info text
 * (HTML), followed by its price in bold, e.g. "4,99 € / Monat".
 */
object OptionDescriptionUtil {

    /**
     * Either part may be missing: without a price only the info text comes back, and with neither
     * the result is empty.
     */
    @JvmStatic
    fun createDescription(availableOption: AvailableOption, context: Context): Spannable {
        val description = SpannableStringBuilder()
        availableOption.option?.infoText?.let {
            // The HTML conversion can leave trailing newlines, and trimming them keeps a single
            // line break before the price.
            description.append(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).trim())
        }
        val price = availableOption.price ?: return description
        // The separator is added only when info text came before, so a price with no text starts
        // on the first line.
        if (description.isNotEmpty()) description.append('\n')
        // An empty or missing unit picks the plain price format; with a unit, e.g. "Monat", the
        // second format is used.
        val priceText = if (availableOption.priceUnit.isNullOrEmpty()) {
            context.getString(R.string.option_description_price, price)
        } else {
            context.getString(R.string.option_description_price_and_unit, price, availableOption.priceUnit)
        }
        // The span covers exactly the appended price, from this offset to the new end.
        val start = description.length
        description.append(priceText)
        description.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, description.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return description
    }
}
