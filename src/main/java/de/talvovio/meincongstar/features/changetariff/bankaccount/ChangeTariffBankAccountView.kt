package de.talvovio.meincongstar.features.changetariff.bankaccount

import androidx.annotation.StringRes
import de.talvovio.meincongstar.shared.database.Customer

/**
 * What the [ChangeTariffBankAccountPresenter] shows while the bank account for a change from
 * prepaid to postpaid is entered.
 */
interface ChangeTariffBankAccountView {
    fun showAccountHolder(customer: Customer)
    fun showProgress(shouldShow: Boolean)
    fun showIbanError(@StringRes resId: Int)
    fun showErrorDialog()
    fun navigateToCart(iban: String)
}
