package de.talvovio.meincongstar.features.changebankaccount

import de.talvovio.meincongstar.shared.database.Customer

/**
 * The screen for a new bank account as its [ChangeBankAccountPresenter] drives it.
 */
interface ChangeBankAccountView {
    fun showAccountHolder(customer: Customer)
    fun showProgress(shouldShow: Boolean)
    fun showError(errorText: String)
    fun finishWithResult(result: Int)
}
