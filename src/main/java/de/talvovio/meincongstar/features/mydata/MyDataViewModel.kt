/*
 * Holds the state of the "my data" screen. This is a set of LiveData flags for which entries are
 * visible or locked, plus a navigation event stream that MyDataActivity observes. In init it
 * subscribes to the customer and contract streams, and for prepaid contracts also to the bills
 * stream. Each of these works on the io scheduler and delivers on the main thread, and all are
 * held in one CompositeSubscription that onCleared cancels. The public open methods and
 * checkProductChange post NavigationEvent values, and some of them track the tap first.
 */
package de.talvovio.meincongstar.features.mydata

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.bills.BillsModel
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.deeplink.DeepLink
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.mydata.MyDataViewModel.NavigationEvent.*
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

internal class MyDataViewModel @ViewModelInject constructor(
        private val customerModel: CustomerModel,
        private val tracking: ViewAndEventTracking,
        private val billsModel: BillsModel,
        private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    enum class NavigationEvent {
        CUSTOMER_DATA,
        MY_CONTRACT,
        CHANGE_TARIFF,
        PROLONG_CONTRACT,
        DEVICE_PURCHASE,
        BANK_ACCOUNT,
        PIN_PUK,
        CHANGE_PASSWORD,
        ACTIVATE_SIM_CARD,
        LEGI_PIN,
        EVN_PDF
    }

    val navigationEvents = SingleLiveEvent<NavigationEvent>()

    /**
     * Written only by the activity's observer of the tariff change loading state; starts false.
     */
    val tariffChangeFlag = MutableLiveData(false)

    /**
     * True exactly when the latest contract has a prolongation link; the same rule holds for
     * devicePurchaseVisible with the device purchase link.
     */
    val prolongationVisible = MutableLiveData(false)

    val devicePurchaseVisible = MutableLiveData(false)

    /**
     * Stays false unless a prepaid contract was seen and its bills stream emitted a non-empty
     * list.
     */
    val billsVisible = MutableLiveData(false)

    /**
     * The initial false and the elvis in init keep this non-null, which the !! in openCustomerData
     * relies on.
     */
    val contactDataLocked = MutableLiveData(false)

    /**
     * A var so onCleared can swap in a fresh composite after unsubscribing the old one.
     */
    private var ourSubscriptions = CompositeSubscription()

    init {
        ourSubscriptions.add(
                customerModel
                        .getCustomerObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1<Customer?> {
                            // A null customer is treated as unlocked.
                            contactDataLocked.setValue(it?.contactDataLocked ?: false)
                        }, CustomerDataErrorHandler)
        )

        ourSubscriptions.add(
            customerModel
                .getContractObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Contract> {
                    prolongationVisible.setValue(it.links?.prolongationUrl != null)
                    devicePurchaseVisible.setValue(it.links?.devicePurchaseUrl != null)
                    // Every prepaid contract emission calls loadBills again, adding one more bills
                    // subscription to the composite.
                    if (it.type == ContractType.PRE_PAID) {
                        loadBills()
                    }
                }, ContractDataErrorHandler)
        )
    }

    private fun loadBills() {
        ourSubscriptions.add(
            billsModel.billsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<List<Bill>> {
                    // An empty list hides the bills entry, as does an error in the next handler.
                    billsVisible.setValue(it.isNotEmpty())
                }, Action1<Throwable> {
                    billsVisible.setValue(false)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Stops all customer, contract and bills subscriptions so no callback writes LiveData
        // after the view model is cleared.
        ourSubscriptions.unsubscribe()
        ourSubscriptions = CompositeSubscription()
    }

    fun openEvnPdf() {
        navigationEvents.setValue(EVN_PDF)
    }

    fun openChangeTariff() {
        tracking.trackEvent(LegacyTrackedEvents.TAP_CHANGE_TARIFF)
        navigationEvents.setValue(CHANGE_TARIFF)
    }

    fun openCustomerData() {
        // Passes the negation of contactDataLocked as the second tracking argument, e.g. locked
        // true sends false.
        tracking.trackEvent(
            LegacyTrackedEvents.TAP_USER_DATA_DETAILS,
            !contactDataLocked.getValue()!!
        )
        navigationEvents.setValue(CUSTOMER_DATA)
    }

    fun openLegiPin() {
        navigationEvents.setValue(LEGI_PIN)
    }

    fun openMyContract() {
        navigationEvents.setValue(MY_CONTRACT)
    }

    fun openChangePassword() {
        navigationEvents.setValue(CHANGE_PASSWORD)
    }

    fun openPinPuk() {
        navigationEvents.setValue(PIN_PUK)
    }

    // a product change deep link stored in the saved state opens the tariff change
    fun checkProductChange() {
        // With the key set to true, the flag is reset to false before CHANGE_TARIFF is posted, so
        // the next onResume finds false and does nothing; a missing key or false posts nothing.
        savedStateHandle.get<Boolean>(DeepLink.PRODUCTCHANGE.toString())?.let {
            if (it) {
                savedStateHandle.set(DeepLink.PRODUCTCHANGE.toString(), false)
                navigationEvents.setValue(CHANGE_TARIFF)
            }
        }
    }

    /**
     * Errors are only logged; the flags keep their last values, and the failed stream sends
     * nothing more.
     */
    private object CustomerDataErrorHandler : Action1<Throwable> {
        override fun call(e: Throwable) {
            Timber.e(e, "Could not get customer data from CustomerModel")
        }
    }

    private object ContractDataErrorHandler : Action1<Throwable> {
        override fun call(e: Throwable) {
            Timber.e(e, "Could not get contract data from CustomerModel")
        }
    }
}
