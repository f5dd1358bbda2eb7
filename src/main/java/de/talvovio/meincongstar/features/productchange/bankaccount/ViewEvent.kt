/*
 * Events the bank account screen sends. OnChangeIban may carry a null IBAN, and OnErrorOkClick
 * comes from the OK button of the dialog built in onValidateBankAccountError.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import android.content.Context

/**
 * These are the events the screen sends.
 */
sealed class ViewEvent {
    data class OnChangeIban(val iban: String?) : ViewEvent()
    data object OnContinueBtnClick : ViewEvent()
    data object OnAccountOwnerInfoClick : ViewEvent()
    data object OnSepaTermsClick : ViewEvent()
    data class OnServiceLinkClick(val context: Context) : ViewEvent()
    data object OnErrorOkClick : ViewEvent()
    data class OnSepaCheckChange(val checked: Boolean) : ViewEvent()
}
