/*
 * Converts a data-volume DTO into the UI indicator model by copying the actual range, and the
 * original range when present, field by field.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import de.talvovio.meincongstar.core.ui.components.DataVolumeIndicator

/**
 * The original range stays null when the DTO has none, and isChanged is always false here,
 * whatever the two ranges hold.
 */
fun DataVolumeDto.toIndicatorModel(): DataVolumeIndicator {
    return DataVolumeIndicator(
        actual = DataVolumeIndicator.DataVolumeRange(
            max = actual.max,
            min = actual.min,
            unit = actual.unit
        ),
        original = original?.let { original ->
            DataVolumeIndicator.DataVolumeRange(
                max = original.max,
                min = original.min,
                unit = original.unit
            )
        },
        isChanged = false
    )
}
