package de.talvovio.meincongstar.features.changebankaccount

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.penny.R
import java.io.IOException
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Shows the account holder on the [ChangeBankAccountView] and sends the new IBAN. A refused IBAN
 * is shown at the input with the backend's text; a sent one ends the screen with RESULT_OK.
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
            .subscribe({ result ->
                view?.showProgress(false)
                val response = result.response()
                if (response != null && response.isSuccessful) {
                    view?.finishWithResult(Activity.RESULT_OK)
                } else {
                    if (result.isError) Timber.e(result.error(), "could not change the bank account")
                    val errorText = response?.errorBody()?.let { body ->
                        try {
                            body.charStream().use { Gson().fromJson(it, StandardErrorResponse::class.java) }?.errorText
                        } catch (e: JsonParseException) {
                            null
                        } catch (e: IOException) {
                            null
                        }
                    }
                    view?.showError(errorText ?: context.getString(R.string.error_dialog_message))
                }
            }, { error ->
                Timber.e(error, "could not change the bank account")
                view?.showProgress(false)
                view?.showError(context.getString(R.string.error_dialog_message))
            })
    }
}
