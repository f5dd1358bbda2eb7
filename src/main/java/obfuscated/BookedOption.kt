package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import java.time.LocalDate
import kotlinx.parcelize.Parcelize

/** An option booked on the current contract, with its booking id, status and dates. */
@Parcelize
data class BookedOption(
    val productId: String,
    val title: String,
    val type: OptionGroupType,
    val tariffBookingId: String,
    val status: Status,
    val startDate: LocalDate?,
    val endDate: LocalDate?,
    val requestedEndDate: LocalDate?,
    val earliestPossibleEndDate: LocalDate?,
    val isCancellable: Boolean,
) : Parcelable
