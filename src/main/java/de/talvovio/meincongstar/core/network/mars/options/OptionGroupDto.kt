package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

/**
 * A group of options of one type, with the ones that can be booked and the ones already booked.
 */
@Keep
data class OptionGroupDto(
    val type: String,
    val name: String,
    val availableOptions: List<AvailableOptionDto>? = null,
    val bookedOptions: List<BookedOptionDto>? = null,
)
