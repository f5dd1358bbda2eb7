package de.talvovio.meincongstar.features.customerdata

import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.Customer
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Shows the customer of the last load on an attached [CustomerDataView], and again each time the
 * customer changes (e.g. after the contact data were edited). Editing stays locked while the
 * backend locks the contact data.
 */
class CustomerDataPresenter @Inject constructor(private val customerModel: CustomerModel) {

    private var view: CustomerDataView? = null
    private var subscription: Subscription? = null

    fun attach(view: CustomerDataView) {
        this.view = view
        subscription?.unsubscribe()
        subscription = customerModel.getCustomerObservable()
            .filter { it != null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ customer -> show(customer!!) }, { Timber.e(it, "could not get the customer") })
    }

    fun detach() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    private fun show(customer: Customer) {
        view?.run {
            setLocked(customer.isContactDataLocked())
            showCustomerName(customer)
            showCustomerAddress(customer)
            showEmail(customer.email)
            showLandLine(customer.landLinePhone)
            showMobilePhone(customer.mobilePhone)
        }
    }
}
