package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep

/**
 * The order of an additional SIM card.
 */
@Keep
data class BookSimCardResponseDto(
    val orderNumber: String = "",
)
