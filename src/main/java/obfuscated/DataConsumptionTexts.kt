package obfuscated

import android.content.res.Resources
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionPass
import de.talvovio.penny.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** A volume in bytes as the app shows it: GB (decimal, up to two places) from 1 GB, else MB. */
fun formatDataVolume(bytes: Long): String {
    val format = DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.GERMANY))
    return if (bytes >= 1_000_000_000L) "${format.format(bytes / 1e9)} GB"
    else "${format.format(Math.round(bytes / 1e6))} MB"
}

/** The pass's name, else the plain data title. */
fun DataConsumptionPass.getTitle(resources: Resources): String =
    passName ?: resources.getString(R.string.data_consumption_title_data)

/** The volume left, e.g. "6,5 GB"; none left below zero. */
fun DataConsumptionPass.getRemainingVolumeText(): String =
    formatDataVolume((initialVolumeBytes - usedBytes).coerceAtLeast(0))

/** The share of the volume left, 0 to 1. */
fun DataConsumptionPass.getRemainingFraction(): Float =
    if (initialVolumeBytes <= 0) 0f
    else ((initialVolumeBytes - usedBytes).toFloat() / initialVolumeBytes).coerceIn(0f, 1f)

/** "von 10 GB": the pass's whole volume. */
fun DataConsumptionPass.getInitialVolumeDescription(resources: Resources): String =
    resources.getString(R.string.data_consumption_initial_volume, formatDataVolume(initialVolumeBytes))

/** The time left: days while there are any, else hours. */
fun DataConsumptionPass.getRemainingTimeText(resources: Resources): String =
    if (hoursLeft > 0) resources.getQuantityString(R.plurals.data_consumption_days_left, hoursLeft.toInt(), hoursLeft.toInt())
    else resources.getQuantityString(R.plurals.data_consumption_hours_left, minutesLeft.toInt(), minutesLeft.toInt())
