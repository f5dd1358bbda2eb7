/*
 * Events that the direct debit top-up screen sends to its view model.
 */
package de.talvovio.meincongstar.features.topup.directdebit

import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest

sealed class Action {
    data object OnContinueClick : Action()
    data class TopUpAmountClick(val amount: TopUpRequest.Amount) : Action()
}
