/*
 * Records whether legitimation is done and, when pending, an optional identification URL and code.
 */
package de.talvovio.meincongstar.features.contracts.mars

data class LegitimationStatus(
    val legitimated: Boolean,
    val pendingLegitimation: PendingLegitimation?,
) {
    data class PendingLegitimation(
        val identificationUrl: String?,
        val identificationCode: String?,
    )
}
