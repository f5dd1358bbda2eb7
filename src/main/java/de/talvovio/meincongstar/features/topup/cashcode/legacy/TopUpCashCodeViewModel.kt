/*
 * Redeems a cash code for the number of the current contract. onRedeemClicked checks that a number
 * exists, clears the old error, shows loading and replaces any running request with a new one. The
 * result arrives on the main thread. On success the code field is cleared and TOP_UP_SUCCEEDED is
 * sent. Otherwise the error body is parsed for the backend's text, and the caller's genericError
 * is used when there is none. onCleared cancels a request that is still running.
 */
package de.talvovio.meincongstar.features.topup.cashcode.legacy

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.topup.mars.TopUpCashCodeRequest
import de.talvovio.meincongstar.shared.network.MarsService
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Redeeming a cash code for the chosen contract's number (TopUpCashCodeView of the older
 * TopUpCashCodeActivity, v12/cashcodes/topup); a refused code shows the backend's text.
 */
class TopUpCashCodeViewModel @ViewModelInject constructor(
    private val marsService: MarsService,
    private val customerModel: CustomerModel
) : ViewModel() {

    enum class NextViewAction {
        TOP_UP_SUCCEEDED,
        NAVIGATE_TO_CASH_CODE_WEB_URL
    }

    /** The cash code as typed. */
    val cashCode = MutableLiveData("")

    /** Why the code was not redeemed; null while there is nothing to say. */
    val errorText = MutableLiveData<String?>(null)

    /**
     * Stays true from the start of the request until either callback of the subscription runs.
     */
    val loading = MutableLiveData(false)

    /**
     * Kept private and exposed read-only through nextViewAction().
     */
    private val nextViewAction = SingleLiveEvent<NextViewAction>()

    /**
     * Holds at most one request; each click replaces it.
     */
    private var redeeming: Subscription? = null

    fun nextViewAction(): LiveData<NextViewAction> = nextViewAction

    /** A code for another number is redeemed on the web. */
    fun onOtherMsisdnClicked() {
        nextViewAction.value = NextViewAction.NAVIGATE_TO_CASH_CODE_WEB_URL
    }

    /**
     * The generic error text is passed in because this view model has no access to resources.
     */
    fun onRedeemClicked(genericError: String) {
        // Only surrounding whitespace is removed; the code is sent otherwise as typed.
        val code = cashCode.value.orEmpty().trim()
        val msisdn = customerModel.getContract()?.msisdn?.toUnformattedPhoneNumberString()
        // Without a contract or number no request is sent, and only the generic error is shown.
        if (msisdn == null) {
            errorText.value = genericError
            return
        }
        errorText.value = null
        loading.value = true
        // Cancelling the previous request keeps its late callbacks from overwriting the state of
        // this one.
        redeeming?.unsubscribe()
        redeeming = marsService.topUpCashCode(TopUpCashCodeRequest(msisdn, code))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                loading.value = false
                // Success needs both conditions: no transport error in the Result and a 2xx HTTP
                // response.
                if (!result.isError && result.response()?.isSuccessful == true) {
                    cashCode.value = ""
                    nextViewAction.value = NextViewAction.TOP_UP_SUCCEEDED
                } else {
                    // runCatching turns a body that cannot be parsed into null instead of a crash;
                    // the body is read at most once here.
                    val error = runCatching {
                        Gson().fromJson(result.response()?.errorBody()?.string(), StandardErrorResponse::class.java)
                    }.getOrNull()
                    Timber.w(result.error(), "The cash code was refused: %s", error?.errorText)
                    errorText.value = error?.errorText ?: genericError
                }
            }, { error ->
                Timber.w(error, "Redeeming the cash code failed")
                loading.value = false
                // Errors in the stream itself end the same way a refused code without backend text
                // does.
                errorText.value = genericError
            })
    }

    override fun onCleared() {
        super.onCleared()
        redeeming?.unsubscribe()
    }
}
