/*
 * Lists the user actions the SIM booking checkout can report, as argument-free singleton objects
 * in a sealed hierarchy, so a when over them can be exhaustive.
 */
package de.talvovio.meincongstar.features.simcard.book.checkout

sealed class BookSimCardCheckoutEvent {

    data object OnBookSimCardClick : BookSimCardCheckoutEvent()

    data object OnOpenPriceListClick : BookSimCardCheckoutEvent()

    data object OnPrivacyClick : BookSimCardCheckoutEvent()

    data object OnTermsAndPolicyClick : BookSimCardCheckoutEvent()

    data object OnWithdrawalClick : BookSimCardCheckoutEvent()

    data object OnShowFootNotesClick : BookSimCardCheckoutEvent()

    data object OnDismiss : BookSimCardCheckoutEvent()

}
