package de.talvovio.meincongstar.features.topup.legacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * The older top-up screen (TopUpActivity): the ways to top up a prepaid contract and where each
 * of them leads, sent as a [NextViewAction].
 */
class TopUpViewModel @ViewModelInject constructor(
    private val customerModel: CustomerModel,
    private val remoteConfig: RemoteConfig
) : ViewModel() {

    enum class NextViewAction {
        NAVIGATE_TO_DIRECT_DEBIT,
        NAVIGATE_TO_INITIAL_TOP_UP,
        NAVIGATE_TO_ADD_BANK_ACCOUNT,
        NAVIGATE_TO_CASH_CODE,
        NAVIGATE_TO_COMFORT_TOP_UP,
        SHOW_LOAD_FAILED_RETRY_POPUP,
        SHOW_CASH_CODE_IS_UNAVAILABLE,
        FINISH_ACTIVITY
    }

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    val loading = MutableLiveData(false)

    /** The customer's bank account for direct debits; null while he has none. */
    val bankAccount = MutableLiveData<BankAccount?>(null)

    private val subscriptions = CompositeSubscription()

    init {
        load(CACHED_FOR_SECONDS)
    }

    /** Loads the customer again, bypassing the HTTP cache. */
    fun reload() = load(0)

    /**
     * With a bank account whose direct debit mandate is given, an amount is chosen next; with an
     * account but no mandate yet, the first top-up gives it; without an account, one is added.
     */
    fun onDirectDebitClicked() {
        val account = bankAccount.value
        nextViewAction.value = when {
            account == null -> NextViewAction.NAVIGATE_TO_ADD_BANK_ACCOUNT
            account.mandate.isNullOrEmpty() -> NextViewAction.NAVIGATE_TO_INITIAL_TOP_UP
            else -> NextViewAction.NAVIGATE_TO_DIRECT_DEBIT
        }
    }

    /** Cash codes can be redeemed unless the remote configuration switched them off. */
    fun onCashCodeClicked() {
        nextViewAction.value =
            if (remoteConfig.flagFlow(REMOTE_CONFIG_SHOW_TOP_UP_CASH_CODE, true).value) NextViewAction.NAVIGATE_TO_CASH_CODE
            else NextViewAction.SHOW_CASH_CODE_IS_UNAVAILABLE
    }

    fun onComfortTopUpClicked() {
        nextViewAction.value = NextViewAction.NAVIGATE_TO_COMFORT_TOP_UP
    }

    /**
     * Only a prepaid contract can be topped up; for any other the screen closes.
     */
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
                        bankAccount.value = customerModel.getBankAccount()
                    }
                }, { error ->
                    Timber.w(error, "Loading the customer for the top-up failed")
                    loading.value = false
                    nextViewAction.value = NextViewAction.SHOW_LOAD_FAILED_RETRY_POPUP
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    companion object {
        private const val CACHED_FOR_SECONDS = 3600
        private const val REMOTE_CONFIG_SHOW_TOP_UP_CASH_CODE = "showTopUpCashCode"
    }
}
