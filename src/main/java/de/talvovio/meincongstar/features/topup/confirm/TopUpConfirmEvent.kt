/*
 * Defines the user actions for the top-up confirm flow: starting the top-up, and answering the
 * OK/cancel retry dialogs for failed top-ups or payment-information fetches.
 */
package de.talvovio.meincongstar.features.topup.confirm

sealed class TopUpConfirmEvent {

    data object OnPerformTopUpClick : TopUpConfirmEvent()

    data object RetryPerformTopUpOkClick : TopUpConfirmEvent()

    data object RetryPerformTopUpCancelClick : TopUpConfirmEvent()

    data object RetryFetchPaymentInformationOkClick : TopUpConfirmEvent()

    data object RetryFetchPaymentInformationCancelClick : TopUpConfirmEvent()
}
