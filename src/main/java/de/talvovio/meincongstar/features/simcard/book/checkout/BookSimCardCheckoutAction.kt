package de.talvovio.meincongstar.features.simcard.book.checkout

/**
 * Closed set of checkout screen interactions, so a when over it can be exhaustive without else.
 */
internal sealed class BookSimCardCheckoutAction {

    data object OnBookSimCardClick : BookSimCardCheckoutAction()

    data object OnOpenPriceListClick : BookSimCardCheckoutAction()

    data object OnPrivacyClick : BookSimCardCheckoutAction()

    data object OnTermsAndPolicyClick : BookSimCardCheckoutAction()

    data object OnOpenWithdrawalClick : BookSimCardCheckoutAction()

    data object OnShowFootNotesClick : BookSimCardCheckoutAction()

    data object OnDismiss : BookSimCardCheckoutAction()

}
