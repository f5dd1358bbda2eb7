/*
 * Models the top-up screen's user actions as singleton objects. Each TopUpUiState.TopUpCard holds
 * one of them as the event for that card.
 */
package de.talvovio.meincongstar.features.topup

sealed class TopUpEvent {

    data object OnDismissErrorClick : TopUpEvent()

    data object OnTopUpErrorRetryClick : TopUpEvent()

    data object OnConnectionDataIconClick : TopUpEvent()

    data object OnDirectDebitClick : TopUpEvent()

    data object OnCashCodeClick : TopUpEvent()

    data object OnComfortTopUpClick : TopUpEvent()
}
