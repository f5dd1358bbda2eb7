package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.text.Spannable
import androidx.annotation.StringRes
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import org.threeten.bp.LocalDate
import android.text.SpannableString

/**
 * The mixer's info bubble for a change of a group's option: the new amount and unit and the date
 * the change takes effect, with the markup of the text resource applied.
 */
object MixerBubbleTextStyleUtil {

    @JvmStatic
    fun getStyledText(context: Context, @StringRes textRes: Int, amount: String, unit: String, changeDate: LocalDate): Spannable =
        SpannableString(ResourceFormatter.format(context, textRes, amount, unit, DateFormatter.format(changeDate)))
}
