/*
 * These are the calls by which BankAccountPresenter shows the loading state, an error, the account
 * with its holder, the no-account state, the locked notice and the pending note.
 */
package de.talvovio.meincongstar.features.bankaccount

import de.talvovio.meincongstar.shared.database.Customer

/**
 * The bank account screen as its [BankAccountPresenter] drives it.
 */
interface BankAccountView {
    fun showLoading(shouldShow: Boolean)
    fun showErrorDialog()
    fun showBankAccountData(shouldShow: Boolean)
    fun showIban(iban: String?)
    fun showMandateId(mandateId: String?)
    fun showCustomerHolder(customer: Customer)
    fun showNoAccount(shouldShow: Boolean, bankAccountLocked: Boolean)
    /**
     * The presenter passes both resource IDs only when shouldShow is true, and null for both
     * otherwise.
     */
    fun showAttention(shouldShow: Boolean, textResId: Int?, buttonResId: Int?)
    fun setPendingVisible(shouldShow: Boolean)
}
