package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A promotion of a bookable option: the discount, its text and how long it runs. */
@Parcelize
data class OptionItem(
    val optionId: String?,
    val text: Double?,
    val subText: String?,
    val iterationDuration: Int?,
    val iterationDurationType: String?,
    val iterationUnit: String?,
    val iterationUnitMultiplier: Int?,
    val iterationDescription: String?,
    val isAlwaysVisible: Boolean,
) : Parcelable
