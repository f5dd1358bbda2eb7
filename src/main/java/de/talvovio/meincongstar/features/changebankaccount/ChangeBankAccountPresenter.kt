package de.talvovio.meincongstar.features.changebankaccount

import android.app.Activity
import android.content.Context
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.penny.R
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Shows the account holder on the [ChangeBankAccountView] and sends the new IBAN. A refused IBAN
 * is shown at the input with the backend's text; a taken one ends the screen with RESULT_OK.
 */
class ChangeBankAccountPresenter @Inject constructor(
    private val changeBankAccountModel: ChangeBankAccountModel,
    private val customerModel: CustomerModel
) {

    private var view: ChangeBankAccountView? = null
    private var subscription: Subscription? = null

    fun attachView(view: ChangeBankAccountView) {
        this.view = view
        customerModel.getCustomer()?.let { view.showAccountHolder(it) }
    }

    fun detachView() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    fun submitIban(context: Context, iban: String) {
        view?.showProgress(true)
        subscription?.unsubscribe()
        subscription = changeBankAccountModel.changeBankAccount(iban)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.showProgress(false)
                view?.finishWithResult(Activity.RESULT_OK)
            }, { error ->
                Timber.e(error, "could not change the bank account")
                view?.showProgress(false)
                // The backend's text for a refused account, a general text otherwise.
                val message = (error as? MarsError)?.message
                view?.showError(message ?: context.getString(R.string.error_dialog_message))
            })
    }
}
