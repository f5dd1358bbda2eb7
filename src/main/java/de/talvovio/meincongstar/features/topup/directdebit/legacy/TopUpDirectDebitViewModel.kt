package de.talvovio.meincongstar.features.topup.directdebit.legacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType
import de.talvovio.meincongstar.shared.database.BankAccount
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * Choosing the amount of a top-up by direct debit (TopUpDirectDebitActivity). Without a direct
 * debit mandate for the customer's bank account, the first top-up has to give it.
 */
class TopUpDirectDebitViewModel @ViewModelInject constructor(
    private val customerModel: CustomerModel
) : ViewModel() {

    enum class NextViewAction {
        START_DIRECT_DEBIT_WITH_FIFTEEN,
        START_DIRECT_DEBIT_WITH_THIRTY,
        START_DIRECT_DEBIT_WITH_FIFTY,
        START_INITIAL_TOPUP,
        FINISH_ACTIVITY,
        SHOW_GENERIC_ERROR_DIALOG
    }

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    val loading = MutableLiveData(false)

    /** The customer's bank account; null while he has none. */
    var bankAccount: BankAccount? = null
        private set

    private val subscriptions = CompositeSubscription()

    init {
        load(CACHED_FOR_SECONDS)
    }

    /** Loads the customer again after a failure, bypassing the HTTP cache. */
    fun retry() = load(0)

    fun onAmountSelected(amountType: TopUpAmountType) {
        if (bankAccount?.mandate.isNullOrEmpty()) {
            nextViewAction.value = NextViewAction.START_INITIAL_TOPUP
            return
        }
        nextViewAction.value = when (amountType) {
            TopUpAmountType.FIFTEEN -> NextViewAction.START_DIRECT_DEBIT_WITH_FIFTEEN
            TopUpAmountType.THIRTY -> NextViewAction.START_DIRECT_DEBIT_WITH_THIRTY
            TopUpAmountType.FIFTY -> NextViewAction.START_DIRECT_DEBIT_WITH_FIFTY
        }
    }

    /** Only a prepaid contract can be topped up; for any other the screen closes. */
    private fun load(maxAge: Int) {
        loading.value = true
        subscriptions.add(
            customerModel.loadCustomerWithMaxAge(maxAge)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading.value = false
                    if (customerModel.getContract()?.type != ContractType.PRE_PAID) {
                        nextViewAction.value = NextViewAction.FINISH_ACTIVITY
                    } else {
                        bankAccount = customerModel.getBankAccount()
                    }
                }, { error ->
                    Timber.w(error, "Loading the customer for the direct debit failed")
                    loading.value = false
                    nextViewAction.value = NextViewAction.SHOW_GENERIC_ERROR_DIALOG
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    companion object {
        private const val CACHED_FOR_SECONDS = 3600
    }
}
