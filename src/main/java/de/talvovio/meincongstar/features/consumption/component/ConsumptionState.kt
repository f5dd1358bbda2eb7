/*
 * Result of loading a consumption view: an Error with title and description, or a Success with the
 * recurring price in whole and fractional parts plus display flags.
 */
package de.talvovio.meincongstar.features.consumption.component

sealed class ConsumptionState {
    data class Error(
        val errorTitle: String,
        val errorDescription: String
    ) : ConsumptionState()

    data class Success(
        val recurringPrice: String,
        val recurringPriceFraction: String,
        val lastUpdated: String?,
        val lowBalance: Boolean,
        val hint: String?,
        val isTopUpButtonVisible: Boolean
    ) : ConsumptionState()
}
