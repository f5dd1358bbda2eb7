/*
 * Closed set of user actions that the contract details screen reports to its handler.
 */
package de.talvovio.meincongstar.features.contract.details

import android.content.Context

sealed class FairContractDetailsViewEvent {
    data object NavigateUp : FairContractDetailsViewEvent()
    data object OnDismissErrorClick : FairContractDetailsViewEvent()
    data object RetryLoadingContract : FairContractDetailsViewEvent()
    /**
     * This is the only event that carries data, and its Context is passed to the view model's
     * termination call.
     */
    data class TerminateContract(val context: Context) : FairContractDetailsViewEvent()
}
