package de.talvovio.meincongstar.features.bankaccount

import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountModel
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.penny.R
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Loads the customer data and shows the bank account of the selected contract on the
 * [BankAccountView]: the account and its holder, or that there is none; a note while the backend
 * locks the bank data, and the pending note while a change sent earlier is carried out (then the
 * data are loaded fresh, bypassing the HTTP cache).
 */
class BankAccountPresenter @Inject constructor(
    private val customerModel: CustomerModel,
    private val changeBankAccountModel: ChangeBankAccountModel
) {

    private var view: BankAccountView? = null
    private var subscription: Subscription? = null
    private var loading = false

    fun attach(view: BankAccountView) {
        this.view = view
        loadAccount()
    }

    fun detach() {
        subscription?.unsubscribe()
        subscription = null
        loading = false
        view = null
    }

    fun loadAccount() {
        loading = true
        view?.showLoading(true)
        val load = if (isPending()) customerModel.loadCustomerWithMaxAge(0) else customerModel.loadCustomerWithMaxAge()
        subscription?.unsubscribe()
        subscription = load
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading = false
                view?.showLoading(false)
                show()
            }, { error ->
                Timber.e(error, "could not load the bank account")
                loading = false
                view?.run {
                    showLoading(false)
                    showErrorDialog()
                }
            })
    }

    fun isLoading(): Boolean = loading

    fun hasAccount(): Boolean = !customerModel.getBankAccount()?.iban.isNullOrEmpty()

    fun isLocked(): Boolean = customerModel.getCustomer()?.isBanktDataLocked() ?: false

    fun isPending(): Boolean = changeBankAccountModel.isChangePending()

    private fun show() {
        val view = view ?: return
        val bankAccount = customerModel.getBankAccount()
        val locked = isLocked()
        val hasAccount = hasAccount()
        view.showBankAccountData(hasAccount)
        view.showNoAccount(!hasAccount, locked)
        if (hasAccount) {
            view.showIban(bankAccount?.iban)
            view.showMandateId(bankAccount?.mandate)
            customerModel.getCustomer()?.let { view.showCustomerHolder(it) }
        }
        if (locked) {
            view.showAttention(true, R.string.my_data_bank_account_locked_text, R.string.data_locked_contact_button)
        } else {
            view.showAttention(false, null, null)
        }
        view.setPendingVisible(isPending())
    }
}
