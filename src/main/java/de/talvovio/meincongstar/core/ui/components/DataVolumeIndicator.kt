package de.talvovio.meincongstar.core.ui.components

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A data volume as offered: the [actual] amount, the [original] one it replaces (if any), and
 * whether it is a flat rate.
 */
@Parcelize
data class DataVolumeIndicator(
    val actual: DataVolumeRange,
    val original: DataVolumeRange? = null,
    val isFlatRateDataVolume: Boolean = false,
    /** Whether the volume differs from the one booked now. */
    val isChanged: Boolean = false,
) : Parcelable {
    /** An amount of data in [unit] ("GB"), from [min] up to [amount] where it spans a range. */
    @Parcelize
    data class DataVolumeRange(
        val unit: String,
        val amount: Double,
        val min: Double = amount,
    ) : Parcelable
}
