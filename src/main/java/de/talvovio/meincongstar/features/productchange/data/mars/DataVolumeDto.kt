/*
 * Holds an actual data volume range and an optional original one, each as minimum and maximum in a
 * unit.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep

@Keep
data class DataVolumeDto(
    val actual: DataVolumeRange,
    val original: DataVolumeRange? = null,
) {
    @Keep
    data class DataVolumeRange(val min: Double, val max: Double, val unit: String)
}
