package de.talvovio.meincongstar.features.options.checkout

import android.os.Parcelable
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.Footnote
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

/**
 * Display data for an option group in the checkout. Describes the content the user has selected for the corresponding
 * group.
 */
@Parcelize
data class CheckoutEntry(
    val availableOption: AvailableOption? = null,
    val groupType:       OptionGroupType? = null,
    /** The title for the selected option. */
    val optionTitle:     String? = null,
    val mainContent:     String? = null,
    val earliestChangeDate: LocalDate? = null,
    val footnotes:       List<Footnote>? = null,
    val contingentAmount: String? = "0",
    val contingentUnit:  String? = null,
    val newOption: Int? = null,
    val oldOptionId: String? = null,
    val replacedOptionName: String? = null
) : Parcelable
