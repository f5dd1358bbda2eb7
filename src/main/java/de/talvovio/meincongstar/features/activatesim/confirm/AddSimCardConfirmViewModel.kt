/*
 * Drives the confirm step of adding a SIM card, with one of two paths chosen by whether
 * new-customer data arrived in the saved state. For a new customer, submit() creates the customer
 * and always sends them to legitimation. For an existing customer, it adds a contract from the
 * MSISDN and PUK, then checks the legitimation status. If legitimated, it polls the contract list
 * until the new MSISDN appears. Results reach the view only through the one-shot navigationEvents
 * and the loading flag, and every submit must first pass the annotation-driven validation of the
 * legal switches.
 */
package de.talvovio.meincongstar.features.activatesim.confirm

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.Order
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.activatesim.ActivateSimModel
import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo
import de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerResponse
import de.talvovio.meincongstar.features.activatesim.startlegitimation.OrderAndLegitimationInfo
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.PriceFormatter
import de.talvovio.meincongstar.shared.util.retryWithDelay
import de.talvovio.penny.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class AddSimCardConfirmViewModel
@ViewModelInject constructor(
    baseActivity: BaseActivity,
    resources: Resources,
    contractModel: ContractModel,
    activateSimModel: ActivateSimModel,
    viewAndEventTracking: ViewAndEventTracking,
    authModel: AuthModel,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    val baseActivity = baseActivity

    val resources = resources

    private val contractModel = contractModel
    private val activateSimModel = activateSimModel
    private val tracker = viewAndEventTracking
    private val authModel = authModel

    val customerData = savedStateHandle.get<CreateCustomerData>("extra create customer data")
    // An explicit MSISDN extra takes precedence over the one inside the customer data, so either
    // source can feed the existing-customer path.
    val msisdn = savedStateHandle.get<MSISDN>("EXTRA_ADD_POS_MSISDN") ?: customerData?.msisdn
    private val puk = savedStateHandle["EXTRA_ADD_POS_PUK"] ?: customerData?.puk

    // Passed as the retry delay when polling for the new contract in fetchContracts.
    private var delayMillis = 2500L

    enum class NextActionType {
        NAVIGATE_TO_START_LEGITIMATION,
        NAVIGATE_TO_CONTRACTS,
        SHOW_GENERAL_ERROR,
        OPEN_PIB_LINK,
        SHOW_FOOTNOTES,
        LOAD_NEW_CONTRACT_FAILED
    }

    // In this class only NAVIGATE_TO_START_LEGITIMATION actions carry legitimationInfo; every
    // other action leaves it null.
    data class NextAction(val nextActionType: NextActionType, val legitimationInfo: OrderAndLegitimationInfo? = null)

    // The product info extra is a precondition: without it, construction throws.
    val productInfo = savedStateHandle.get<POSCardProductInfo>("EXTRA_PRODUCT_INFO")!!
    // Decides the branch in submit(): true means create a new customer, false means add a contract
    // for an existing one.
    val hasCustomerData = customerData != null
    // Lazy so the salutation resource is resolved only when read; null when there is no customer
    // data.
    val customerName: String? by lazy {
        customerData?.run {
            "${resources.getString(salutation.nameRes)} $firstName $lastName"
        }
    }
    val address = customerData?.run {
        "$street $houseNum, $zip $city"
    }
    // Each character becomes an asterisk, so "abc1" yields "****", which keeps only the length
    // visible.
    val maskedSimNumber = customerData?.password?.replace(".".toRegex(), "*")
    // Promotions without a description are dropped; the list is empty when there is no recurring
    // price or no promotions.
    val promotionDescriptions = productInfo.recurringPrice?.promotions?.mapNotNull { it.description }.orEmpty()
    val formattedChargedPrice = productInfo.recurringPrice?.let { PriceFormatter.formatPrice(BigDecimal.valueOf(it.chargedPrice)) }.orEmpty()
    val formattedChargedPriceAlt = productInfo.recurringPrice?.let { PriceFormatter.formatPriceAlt(BigDecimal.valueOf(it.chargedPrice)) }.orEmpty()
    // The total charge is formatted in both styles and inserted into one string resource; the text
    // is empty when totalCharge is null.
    val balanceText: String by lazy {
        productInfo.totalCharge?.run {
            val priceAmount = toFloat().toDouble()
            val formattedBalance = PriceFormatter.formatPrice(BigDecimal.valueOf(priceAmount))
            val formattedBalanceAlt = PriceFormatter.formatPriceAlt(BigDecimal.valueOf(priceAmount))
            resources.getString(R.string.create_customer_confirm_price_balance_value, formattedBalance, formattedBalanceAlt)
        }.orEmpty()
    }

    // Set true once validation passes in submit() and reset on every terminal path of the
    // requests.
    val loading = MutableLiveData(false)
    val progressMessage = MutableLiveData(R.string.progress_dialog_message)

    // Must be checked to pass validation; @Order makes it the first field checked, with
    // withdrawalSwitch second and marsError third.
    @CheckedWithErrorView(
        errorViewId = R.id.accept_legal_view_terms_and_privacy_error,
        messageResId = R.string.change_tariff_shopping_cart_accept_terms
    )
    @Order(1)
    val termsAndPrivacySwitch = savedStateHandle.getLiveData("termsAndPrivacySwitch", false)

    // Carries server errors from customer creation so they appear inline through the validation
    // controller instead of as a general dialog.
    @Order(3)
    val marsError = MutableLiveData("")

    @CheckedWithErrorView(
        errorViewId = R.id.accept_legal_view_withdrawal_hint_error,
        messageResId = R.string.change_tariff_shopping_cart_accept_terms
    )
    @Order(2)
    val withdrawalSwitch = savedStateHandle.getLiveData("withdrawalSwitch", false)

    // Built on first use, after the annotated fields exist, because it inspects this view model
    // for its validation annotations.
    val validationController by lazy {
        ValidationController(this, baseActivity, baseActivity)
    }

    // A single-shot event, so each NextAction is consumed once and not replayed after a
    // configuration change.
    val navigationEvents = SingleLiveEvent<NextAction>()

    private fun reportAddContractFailure(cause: Throwable) {
        loading.value = false
        // A MarsError is tracked as "code;reason", for example "E42;invalid", and any other error
        // by its message.
        val error = if (cause is MarsError) "${cause.errorCode};${cause.errorReason}" else cause.message
        tracker.trackEvent(LegacyTrackedEvents.ADD_CONTRACT_FAILURE, error)
        navigationEvents.value = NextAction(NextActionType.SHOW_GENERAL_ERROR)
    }

    private fun reportAddContractSuccess(orderAndLegitimationInfo: OrderAndLegitimationInfo) {
        tracker.trackEvent(LegacyTrackedEvents.ADD_CONTRACT_SUCCESS, "${productInfo.productName} ${productInfo.productId}")

        if (hasCustomerData) {
            // A new customer is known to be unlegitimated
            navigationEvents.value = NextAction(NextActionType.NAVIGATE_TO_START_LEGITIMATION, orderAndLegitimationInfo)
        } else {
            // An existing customer needs to check the legitimation status
            contractModel.requestLegitimationStatus().subscribe({
                // A missing response or body counts as not legitimated, which leads to
                // legitimation rather than to contracts.
                val isLegitimated = it.response()?.body()?.legitimated ?: false
                if (isLegitimated) {
                    fetchContracts()
                } else {
                    loading.value = false
                    navigationEvents.value = NextAction(NextActionType.NAVIGATE_TO_START_LEGITIMATION, orderAndLegitimationInfo)
                }
            }, {
                loading.value = false
                navigationEvents.value = NextAction(NextActionType.NAVIGATE_TO_CONTRACTS)
            })
        }
    }

    // Loading is not reset here because the doOnTerminate in submit() already clears it.
    private fun reportCreateCustomerFailure(cause: Throwable) {
        val isMarsError = cause is MarsError
        val error = if (cause is MarsError) "${cause.errorCode};${cause.errorReason}" else cause.message
        tracker.trackEvent(LegacyTrackedEvents.CREATE_CUSTOMER_FAIL, error)
        if (isMarsError) {
            // Only MarsError causes are shown inline next to the form; all other causes show the
            // general error.
            validationController.setValidationError(marsError, OccurredError(message = cause.message))
        } else {
            navigationEvents.value = NextAction(NextActionType.SHOW_GENERAL_ERROR)
        }
    }

    private fun reportCreateCustomerSuccess(
        result: retrofit2.Response<CreateCustomerResponse>
    ) {
        tracker.trackEvent(LegacyTrackedEvents.CREATE_CUSTOMER_SUCCESS, "${productInfo.productName} ${productInfo.productId}")

        // Remember the username of the new customer
        authModel.saveUsername(customerData?.username.orEmpty())

        // The new customer needs legitimation, always
        val orderAndLegitimationInfo = result.body()
        // Navigation happens even if the body is null, so legitimationInfo may be null here.
        navigationEvents.value = NextAction(NextActionType.NAVIGATE_TO_START_LEGITIMATION, orderAndLegitimationInfo)
    }

    // Throwing when the list lacks this MSISDN turns "not there yet" into an error, which makes
    // retryWithDelay poll again; a null body counts as missing.
    private fun ensureContractExists(result: Resource<List<ContractSummary>>) = result.apply {
        val contractsExist = response?.body()?.any { it.msisdn == msisdn } ?: false
        if (!contractsExist) throw RuntimeException("Contract not found")
    }

    private fun fetchContracts() {
        contractModel.getDataFromMars()
            .map { ensureContractExists(it) }
            .retryWithDelay(maxRetries = 2, delay = delayMillis, unit = TimeUnit.MILLISECONDS)
            // Runs on the io thread (subscribeOn below), so the value is posted.
            .doOnSubscribe { loading.postValue(false) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                navigationEvents.value = NextAction(NextActionType.NAVIGATE_TO_CONTRACTS)
            }, {
                // Reached once the retries are used up, or on any other error from the contract
                // request.
                navigationEvents.value = NextAction(NextActionType.LOAD_NEW_CONTRACT_FAILED)
            })
    }

    fun showPibLink() {
        tracker.trackEvent(LegacyTrackedEvents.TAP_PIB)
        navigationEvents.value = NextAction(NextActionType.OPEN_PIB_LINK)
    }

    fun showFootnotes() {
        val footnotes = productInfo.footnotes
        // Emits nothing when the product has no footnotes, so the view never opens an empty list.
        if (!footnotes.isNullOrEmpty()) {
            navigationEvents.value = NextAction(NextActionType.SHOW_FOOTNOTES)
        }
    }

    fun submit() {
        // The tap is tracked only on the existing-customer path.
        if (!hasCustomerData) tracker.trackEvent(LegacyTrackedEvents.TAP_CONTRACT_ORDER)
        validationController.validate()
        // Returns before loading is set, so a failed validation leaves the UI idle.
        if (validationController.hasValidationErrors()) return
        loading.value = true
        if (hasCustomerData) {
            // The non-null assertion relies on hasCustomerData having been checked just above.
            activateSimModel.createCustomer(customerData!!)
                .doOnTerminate { loading.value = false }
                ?.subscribe({
                    // Assumes the emitted resource always carries a Retrofit response.
                    val createCustomerResponse = it.response()!!
                    reportCreateCustomerSuccess(createCustomerResponse)
                }, { error ->
                    reportCreateCustomerFailure(error)
                })
        } else {
            // This path requires both the MSISDN and the PUK from the saved-state extras or the
            // customer data; a missing one throws here.
            activateSimModel.addContract(msisdn!!, puk!!)
                .subscribe({
                    // A response without a body emits no navigation event.
                    it.response()?.body()?.let { orderIdAndLegitimationInfo ->
                        reportAddContractSuccess(orderIdAndLegitimationInfo)
                    }
                }, {
                    reportAddContractFailure(it)
                })
        }
    }

}
