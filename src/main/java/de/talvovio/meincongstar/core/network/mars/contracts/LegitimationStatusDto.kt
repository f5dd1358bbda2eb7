/*
 * Models a legitimation status string with optional pending-identification details, whose URL and
 * code may each be null.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

@Keep data class LegitimationStatusDto(
    val status : String,
    val pendingLegitimation: PendingLegitimationDto?
) {

    @Keep data class PendingLegitimationDto(
        val identificationUrl: String?,
        val identificationCode: String?,
    )
}
