package de.talvovio.meincongstar.core.ui.components

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A data volume as offered: the [actual] amount, the [original] one it replaces (if any), whether
 * it is a flat rate, whether it changed against the current tariff, and whether the replaced
 * amount is shown on a line of its own below the amount.
 */
@Parcelize
data class DataVolumeIndicator(
    val actual: DataVolumeRange,
    val original: DataVolumeRange? = null,
    val isFlatRateDataVolume: Boolean = false,
    val isChanged: Boolean = false,
    val shiftMarginToSentence: Boolean = false,
) : Parcelable {
    /** The amount shown. */
    val range: DataVolumeRange get() = actual

    /** The amount it replaces. */
    val extraRange: DataVolumeRange? get() = original

    /** An amount of data in [unit] ("GB"), from [min] to [max] (the same for a fixed amount). */
    @Parcelize
    data class DataVolumeRange(
        val unit: String,
        val min: Double,
        val max: Double = min,
    ) : Parcelable {
        constructor(unit: String, amount: Double) : this(unit, amount, amount)

        val amount: Double get() = max
        val minAmount: Double get() = min
        val maxAmount: Double get() = max
    }
}
