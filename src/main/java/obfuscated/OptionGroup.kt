package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import kotlinx.parcelize.Parcelize

/** One option group of the current contract: its type, title, bookable and booked options. */
@Parcelize
data class OptionGroup(
    val type: OptionGroupType,
    val title: String,
    val availableOptions: List<AvailableOption>,
    val bookedOptions: List<BookedOption>,
) : Parcelable
