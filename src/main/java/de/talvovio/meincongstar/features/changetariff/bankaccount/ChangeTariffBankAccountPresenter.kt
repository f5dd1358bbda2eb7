package de.talvovio.meincongstar.features.changetariff.bankaccount

import de.talvovio.meincongstar.features.bankaccount.mars.BankAccountValidationRequest
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.penny.R
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The bank account step of a change from prepaid to postpaid: shows the account holder (the
 * customer) and has the backend check the entered IBAN before the shopping cart follows.
 */
class ChangeTariffBankAccountPresenter @Inject constructor(
    private val customerModel: CustomerModel,
    private val marsService: MarsService
) {
    private var view: ChangeTariffBankAccountView? = null
    private var subscription: Subscription? = null

    fun attach(view: ChangeTariffBankAccountView) {
        this.view = view
        customerModel.getCustomer()?.let { view.showAccountHolder(it) }
    }

    fun detach() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    /** Checks [iban]; a valid one leads on, an invalid one is marked on the field. */
    fun submitIban(iban: String) {
        view?.showProgress(true)
        subscription?.unsubscribe()
        subscription = marsService.validateBankAccount(BankAccountValidationRequest(iban = iban))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view?.run {
                    showProgress(false)
                    val response = result.response()
                    when {
                        response?.isSuccessful == true -> navigateToCart(iban)
                        response != null && response.code() in 400..499 -> showIbanError(R.string.bank_account_error_iban)
                        else -> showErrorDialog()
                    }
                }
            }, { error ->
                Timber.e(error, "Checking the IBAN failed")
                view?.run {
                    showProgress(false)
                    showErrorDialog()
                }
            })
    }
}
