package de.talvovio.meincongstar.features.topup.addbankaccount.legacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.bankaccount.mars.BankAccountValidationRequest
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Adding a bank account for the first top-up by direct debit (TopUpAddBankAccountActivity): the
 * IBAN is checked by the backend (v12/checkaccountdata), which answers with the account; the
 * top-up is then confirmed with it.
 */
class TopUpAddBankAccountViewModel @ViewModelInject constructor(
    private val marsService: MarsService
) : ViewModel() {

    enum class NextViewAction {
        SHOW_ERROR,
        SHOW_ACCOUNT_HOLDER_INFO_POPUP,
        NAVIGATE_TO_WEB_FORM,
        NAVIGATE_TO_CONFIRM
    }

    /** The IBAN as typed. */
    val iban = MutableLiveData("")

    val loading = MutableLiveData(false)

    private val nextViewAction = SingleLiveEvent<NextViewAction>()

    private var checkedAccount: BankAccount? = null
    private var checking: Subscription? = null

    fun nextViewAction(): LiveData<NextViewAction> = nextViewAction

    /** The account the backend confirmed; an empty one before that. */
    fun bankAccount(): BankAccount = checkedAccount ?: BankAccount()

    /** Whether the typed IBAN has the form of a German one. */
    fun isIbanValid(): Boolean = GERMAN_IBAN.matches(iban.value.orEmpty().replace(" ", ""))

    fun onAccountHolderInfoClicked() {
        nextViewAction.value = NextViewAction.SHOW_ACCOUNT_HOLDER_INFO_POPUP
    }

    /** A foreign IBAN is given on the web form instead. */
    fun onForeignIbanClicked() {
        nextViewAction.value = NextViewAction.NAVIGATE_TO_WEB_FORM
    }

    fun onSubmitClicked() {
        if (!isIbanValid()) {
            nextViewAction.value = NextViewAction.SHOW_ERROR
            return
        }
        checking?.unsubscribe()
        loading.value = true
        checking = marsService.validateBankAccount(BankAccountValidationRequest(iban = iban.value.orEmpty().replace(" ", "")))
            .map { Resource.fromResult(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource ->
                loading.value = false
                val account = resource.data
                if (account == null) {
                    Timber.w(resource.error, "The bank account was not accepted")
                    nextViewAction.value = NextViewAction.SHOW_ERROR
                } else {
                    checkedAccount = account
                    nextViewAction.value = NextViewAction.NAVIGATE_TO_CONFIRM
                }
            }, { error ->
                Timber.w(error, "Checking the bank account failed")
                loading.value = false
                nextViewAction.value = NextViewAction.SHOW_ERROR
            })
    }

    override fun onCleared() {
        super.onCleared()
        checking?.unsubscribe()
    }

    companion object {
        private val GERMAN_IBAN = Regex("DE\\d{20}")
    }
}
