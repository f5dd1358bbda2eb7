package de.talvovio.meincongstar.features.bills.legacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.bills.BillsModel
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.shared.network.MobileConnection
import de.talvovio.penny.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The older bills screen (BillsActivity): the customer's bills, one row per billing period with
 * the documents of that period, newest first. Choosing a period opens its documents.
 */
class BillsViewModel @ViewModelInject constructor(
    private val billsModel: BillsModel,
    private val mobileConnection: MobileConnection
) : ViewModel() {

    val loading = MutableLiveData(false)

    /** The bills grouped by period, newest period first. */
    val billGroups = MutableLiveData<List<List<Bill>>>(emptyList())

    /** No bill was found. */
    val empty = MutableLiveData(false)

    /** Loading failed because the device is offline. */
    val networkError = SingleLiveEvent<Boolean>()

    /** Loading failed; the text to show. */
    val errorMessage = SingleLiveEvent<Int>()

    /** The documents of the period the user chose. */
    val billList = SingleLiveEvent<ArrayList<Bill>>()

    private var loadingBills: Subscription? = null

    fun fetchBills() {
        loadingBills?.unsubscribe()
        loading.value = true
        loadingBills = billsModel.getBills()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                loading.value = false
                val bills = resource.data
                if (bills == null) onError(resource.error) else showBills(bills)
            }, { onError(it) })
    }

    fun onBillGroupClicked(bills: List<Bill>) {
        billList.value = ArrayList(bills)
    }

    private fun showBills(bills: List<Bill>) {
        val groups = bills.sortedDescending().groupBy { it.period }.values.toList()
        billGroups.value = groups
        empty.value = groups.isEmpty()
    }

    private fun onError(error: Throwable?) {
        Timber.w(error, "Loading the bills failed")
        loading.value = false
        if (mobileConnection.isConnected()) errorMessage.value = R.string.bills_load_error
        else networkError.value = true
    }

    override fun onCleared() {
        super.onCleared()
        loadingBills?.unsubscribe()
    }
}
