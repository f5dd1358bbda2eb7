/*
 * Confirms a direct-debit top-up. Construction reads the amount, the initial flag and any newly
 * added account from the saved state, builds the texts and, through loadData, fetches the
 * customer's IBAN unless a new account was passed. topUp picks one of three requests in request(),
 * blocks back navigation and loading until the answer arrives, and sends success or a retry popup
 * through nextViewAction. All load and top-up subscriptions go into one CompositeSubscription, and
 * onCleared clears it.
 */
package de.talvovio.meincongstar.features.topup.confirm.legacy

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.topup.mars.InitialTopUpIbanBicRequest
import de.talvovio.meincongstar.features.topup.mars.InitialTopUpRequest
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType
import de.talvovio.meincongstar.features.topup.mars.TopUpRequest
import de.talvovio.meincongstar.features.topup.mars.TopUpResponse
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.penny.R
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * Confirming a top-up by direct debit (TopUpConfirmActivity): the amount and the bank account it
 * is debited from, and the top-up itself. The first top-up of an account gives the direct debit
 * mandate (v12/initialtopup, with a newly added account's IBAN and BIC); later ones only name the
 * amount (v12/topup). While the top-up runs, leaving the screen is blocked.
 */
class TopUpConfirmViewModel @ViewModelInject constructor(
    private val marsService: MarsService,
    private val customerModel: CustomerModel,
    resources: Resources,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The two retry popups are kept apart because a failed load is retried with loadData(true),
     * while a failed top-up is retried with retryTopUp().
     */
    enum class NextViewAction {
        TOP_UP_SUCCEEDED,
        SHOW_RETRY_TOP_UP_POPUP,
        SHOW_RETRY_LOAD_POPUP
    }

    /** The amount as shown, e.g. "15". */
    val amount: String? = savedStateHandle.get<String>(EXTRA_AMOUNT)

    /**
     * A missing extra counts as false, so a regular top-up is sent.
     */
    private val isInitialTopUp: Boolean = savedStateHandle.get<Boolean>(EXTRA_INITIAL) ?: false

    /**
     * Set only when an account was just added; it decides both the IBAN shown and the IBAN/BIC
     * form of the initial request.
     */
    private val newBankAccount: BankAccount? = savedStateHandle.get<BankAccount>(EXTRA_NEW_BANK_ACCOUNT)

    val toolbarTitle: String = resources.getString(R.string.topup_confirm_title)

    /**
     * Built once at construction, from the amount read from the saved state.
     */
    val amountText = MutableLiveData(resources.getString(R.string.topup_confirm_amount, amount))

    /** The IBAN the amount is debited from; null until it is known. */
    val iban = MutableLiveData<String?>(newBankAccount?.iban)

    val loading = MutableLiveData(false)

    /**
     * True only while a top-up request runs; every outcome sets it back to false before the result
     * event is sent.
     */
    val backNavigationBlocked = MutableLiveData(false)

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    /**
     * clear() cancels everything added here, but the container can still take new subscriptions.
     */
    private val subscriptions = CompositeSubscription()

    init {
        // With a newly added account this returns at once, and nothing is loaded.
        loadData(false)
    }

    /**
     * Loads the customer's bank account (again from the backend when [forceReload]); a newly added
     * account is shown as it is.
     */
    fun loadData(forceReload: Boolean) {
        // Only a forced reload loads the customer when a new account exists. Even then, the IBAN
        // shown is not replaced.
        if (newBankAccount != null && !forceReload) return
        loading.value = true
        // A forced reload asks for max age 0 and bypasses the cache; the first load accepts data
        // up to CACHED_FOR_SECONDS old.
        subscriptions.add(
            customerModel.loadCustomerWithMaxAge(if (forceReload) 0 else CACHED_FOR_SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading.value = false
                    // A newly added account keeps priority over the customer's stored one.
                    if (newBankAccount == null) iban.value = customerModel.getBankAccount()?.iban
                }, { error ->
                    Timber.w(error, "Loading the bank account for the top-up failed")
                    loading.value = false
                    nextViewAction.value = NextViewAction.SHOW_RETRY_LOAD_POPUP
                })
        )
    }

    fun onConfirmClicked() = topUp()

    /**
     * Runs the same path as confirming, so a retry sends the same request again.
     */
    fun retryTopUp() = topUp()

    private fun topUp() {
        // An amount that TopUpAmountType.from does not recognise, or a missing one, is topped up
        // as FIFTEEN.
        val amountType = TopUpAmountType.from(amount) ?: TopUpAmountType.FIFTEEN
        // Blocked before the request starts, so the screen cannot be left while it runs.
        backNavigationBlocked.value = true
        loading.value = true
        subscriptions.add(
            request(amountType)
                .map { Resource.fromResult(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resource ->
                    loading.value = false
                    if (resource.isSuccess) {
                        backNavigationBlocked.value = false
                        nextViewAction.value = NextViewAction.TOP_UP_SUCCEEDED
                    } else {
                        Timber.w(resource.error, "The top-up was refused")
                        backNavigationBlocked.value = false
                        nextViewAction.value = NextViewAction.SHOW_RETRY_TOP_UP_POPUP
                    }
                }, { error ->
                    Timber.w(error, "The top-up failed")
                    loading.value = false
                    backNavigationBlocked.value = false
                    nextViewAction.value = NextViewAction.SHOW_RETRY_TOP_UP_POPUP
                })
        )
    }

    /**
     * Three cases: an initial top-up with a new account that has an IBAN sends IBAN and BIC
     * without the amount; an initial top-up without one sends the amount as InitialTopUpRequest;
     * any other top-up sends TopUpRequest.
     */
    private fun request(amountType: TopUpAmountType): Observable<Result<TopUpResponse>> {
        val account = newBankAccount
        return when {
            isInitialTopUp && account?.iban != null ->
                marsService.initialTopUp(InitialTopUpIbanBicRequest(account.iban.orEmpty(), account.bic.orEmpty()))
            isInitialTopUp -> marsService.initialTopUp(InitialTopUpRequest(amountType))
            else -> marsService.topUp(TopUpRequest(amountType))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any running load or top-up, so its callbacks no longer touch the LiveData.
        subscriptions.clear()
    }

    companion object {
        private const val EXTRA_AMOUNT = "TopUpAmount"
        private const val EXTRA_INITIAL = "IntentIsInitialTopUp"
        private const val EXTRA_NEW_BANK_ACCOUNT = "IntentNewBankAccount"
        /**
         * In seconds, passed as the max age of the first customer load.
         */
        private const val CACHED_FOR_SECONDS = 3600
    }
}
