package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

/**
 * The state of a booked option by its code (see features.main.mars.Status).
 */
@Keep
data class StatusDto(
    val code: Int,
)
