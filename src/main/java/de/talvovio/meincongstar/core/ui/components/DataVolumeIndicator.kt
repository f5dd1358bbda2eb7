package de.talvovio.meincongstar.core.ui.components

/**
 * A data volume as offered: the [actual] amount, the [original] one it replaces (if any), and
 * whether it is a flat rate.
 */
data class DataVolumeIndicator(
    val actual: DataVolumeRange,
    val original: DataVolumeRange? = null,
    val isFlatRateDataVolume: Boolean = false,
) {
    /** An amount of data in [unit] ("GB"). */
    data class DataVolumeRange(
        val unit: String,
        val amount: Double,
    )
}
