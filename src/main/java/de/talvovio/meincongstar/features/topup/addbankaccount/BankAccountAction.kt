/*
 * Defines the events a bank-account form can raise: IBAN edits, SEPA checkbox changes, link and
 * hint taps, continue, retry and error dismissal. Each is a sealed subtype, so a handler's when
 * can match them all exhaustively.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import android.content.Context

sealed class BankAccountAction {
    data class OnChangeIban(val iban: String) : BankAccountAction()

    data class OnSepaCheckChange(val checked: Boolean) : BankAccountAction()

    data object OnSepaTermsClick : BankAccountAction()

    data class OnServiceLinkClick(val context: Context) : BankAccountAction()

    data object OnAccountOwnerInfoClick : BankAccountAction()

    data object OnAccountOwnerInfoHintDismissed : BankAccountAction()

    data object OnContinueBtnClick : BankAccountAction()

    data object OnRetryValidateClick : BankAccountAction()

    data object OnDismissErrorClick : BankAccountAction()
}
