/*
 * Checks a SIM card's phone number and PUK and decides which step the screen takes next. The two
 * inputs live in the SavedStateHandle and are checked by the ValidationController against their
 * Pattern annotations. They are then sent either through an ActivateSimModel handed in by the host
 * or through apiServices in a coroutine. Every answer or error ends in emit, which sets the
 * one-shot nextStep event, dialogState and nextAction together, so LiveData and flow observers see
 * the same step. Values such as productId, contractId and the forward URLs are kept in fields that
 * the screen reads after the event. Scan-prompt flags and OCR support are kept in SystemDataStore.
 */
package de.talvovio.meincongstar.features.activatesim

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.common.ConnectionResult
import com.google.gson.Gson
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.Pattern
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.UserProperties
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.GoogleApiAvailabilityProvider
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.ApiServices
import retrofit2.HttpException
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import timber.log.Timber

/**
 * savedStateHandle is used only to create the msisdn and puk LiveData, so entered values survive
 * process recreation.
 */
class AddSimCardViewModel @ViewModelInject constructor(
        private val apiServices: ApiServices,
        private val authRepository: AuthRepository,
        private val context: Context,
        private val googleApiAvailabilityProvider: GoogleApiAvailabilityProvider,
        private val viewAndEventTracking: ViewAndEventTracking,
        private val systemDataStore: SystemDataStore,
        savedStateHandle: SavedStateHandle
        ) : ViewModel() {

    /**
     * Each value maps to exactly one NextAction in emit. SHOW_GENERIC_ERROR and PROCEED_TO_LOGIN
     * also open the dialog.
     */
    enum class NextStepType {
        PROCEED_TO_ADD_POS_SIM_CARD,
        PROCEED_TO_CONTRACT_DETAILS,
        PROCEED_TO_LOGIN,
        SHOW_GENERIC_ERROR,
        SCAN_SIM_ACTIVATION_CARD
    }

    /**
     * productInfo is set only for PROCEED_TO_ADD_POS_SIM_CARD; every other event leaves it null.
     */
    data class NextStepEvent(
            val type: NextStepType,
            val productInfo: POSCardProductInfo? = null
    )

    /** The same steps as the current app's screen takes them; NONE once one is handled. */
    enum class NextAction {
        /**
         * Initial value. Nothing in this class sets nextAction back to NONE, so whoever handles a
         * step has to reset it.
         */
        NONE,
        ACTIVATE_POS_SIM_CARD,
        OPEN_CONTRACT_DETAILS,
        SHOW_LOGIN_ERROR,
        SHOW_GENERIC_ERROR,
        SCAN_SIM_CARD
    }

    /** The camera permission as the screen asks it, and the scan prompt's animation. */
    class PermissionState {
        val foregroundAnimation = ObservableBoolean(false)
        val permissionGranted = MutableStateFlow(false)
        val permissionDenied = MutableStateFlow(false)
    }

    /** A form field as the screen fills it from the scanner and reads it for the next step. */
    class Input(val text: MutableLiveData<String>) {
        /**
         * Writes to the same LiveData that the validator and validateAndActivate read, so a
         * scanned value is checked like a typed one. LiveData.setValue must be called on the main
         * thread.
         */
        fun update(value: String) {
            text.value = value
        }
    }

    /**
     * Kept in SystemDataStore, so the flag outlives this ViewModel.
     */
    fun setScanPromptAsked(asked: Boolean) {
        systemDataStore.scanPromptAsked = asked
    }

    fun setScanPromptShown(shown: Boolean) {
        systemDataStore.scanPromptShown = shown
    }

    /**
     * The prompt stays pending until setScanPromptShown(true) is stored; scanPromptAsked has no
     * effect on it.
     */
    fun isScanPromptPending() : Boolean {
        return !systemDataStore.scanPromptShown
    }

    /**
     * Accepts forms such as 01701234567 or +491701234567, optionally with a slash after the prefix
     * digits. Order 1 makes this field checked first.
     */
    @Order(1)
    @Pattern(regex = """(0049?|\+49?|0)1\d{2,4}/?\d{5,14}""", messageResId = R.string.add_sim_card_validation_error)
    private val msisdn = savedStateHandle.getLiveData("msisdn", "")

    /**
     * Exactly eight digits, for example 12345678.
     */
    @Order(2)
    @Pattern(regex = """\d{8}""", messageResId = R.string.add_sim_card_validation_error)
    private val puk = savedStateHandle.getLiveData("puk", "")

    private val nextStep = SingleLiveEvent<NextStepEvent>()
    private val loading = MutableLiveData(false)
    /**
     * An empty string means no inline error. The init observers clear it on every edit, and only
     * error code 620 fills it.
     */
    private val errorMessage = MutableLiveData("")

    val msisdnInput = Input(msisdn)
    val pukInput = Input(puk)
    val nextAction = MutableStateFlow(NextAction.NONE)
    /**
     * Only the apiServices path sets this; the older-model path shows progress through loading
     * alone.
     */
    val progressState = MutableStateFlow(false)
    val dialogState = MutableStateFlow(false)
    val permissionState = PermissionState()
    /**
     * Another name for permissionState; both refer to the same object.
     */
    val scanState get() = permissionState

    /** The older Activity hands its own model in; without one the card is checked through [apiServices]. */
    var activateSimModel: ActivateSimModel? = null

    /**
     * Kept only so onCleared can unsubscribe the older model's request.
     */
    private var validateSubscription: Subscription? = null

    /**
     * Created with this ViewModel, whose msisdn and puk carry the Pattern and Order annotations,
     * and with the process-wide lifecycle owner.
     */
    private val validationController = ValidationController(this, ProcessLifecycleOwner.get(), context)

    init {
        // observeForever is used because a ViewModel has no lifecycle owner of its own. Any edit
        // to either field clears the shown error.
        msisdn.observeForever { errorMessage.value = "" }
        puk.observeForever { errorMessage.value = "" }
    }

    /**
     * Filled by handleValidateSimResponse and read through the getters after the next-step event.
     * pos stays null until a non-null response arrives.
     */
    private var pos: Boolean? = null
    private var productId: String? = null
    private var contractId: String? = null
    private var forwardUrl: String? = null

    /**
     * The web addresses of the validate answer for a card bought in a shop: taking the old number
     * along, or going on with a new one.
     */
    val forwardToWebWithMnpUrl: String? get() = forwardUrl
    /**
     * Set together with forwardUrl, and only when the response has pos true.
     */
    var forwardToWebUrl: String? = null
        private set

    /**
     * Sets three outputs in order: first the one-shot event, then dialogState, then the matching
     * NextAction. For example, SHOW_GENERIC_ERROR sets dialogState true and nextAction
     * SHOW_GENERIC_ERROR, while PROCEED_TO_CONTRACT_DETAILS sets dialogState false.
     */
    private fun emit(event: NextStepEvent) {
        nextStep.value = event
        dialogState.value = event.type == NextStepType.SHOW_GENERIC_ERROR || event.type == NextStepType.PROCEED_TO_LOGIN
        nextAction.value = when (event.type) {
            NextStepType.PROCEED_TO_ADD_POS_SIM_CARD -> NextAction.ACTIVATE_POS_SIM_CARD
            NextStepType.PROCEED_TO_CONTRACT_DETAILS -> NextAction.OPEN_CONTRACT_DETAILS
            NextStepType.PROCEED_TO_LOGIN -> NextAction.SHOW_LOGIN_ERROR
            NextStepType.SHOW_GENERIC_ERROR -> NextAction.SHOW_GENERIC_ERROR
            NextStepType.SCAN_SIM_ACTIVATION_CARD -> NextAction.SCAN_SIM_CARD
        }
    }

    /**
     * Tracked with the fixed reason "other". The throwable is logged after the dialog event is
     * emitted.
     */
    private fun handleGenericError(error: Throwable) {
        viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.SIM_CARD_VALIDATION_FAILED,
                "other")

        emit(NextStepEvent(NextStepType.SHOW_GENERIC_ERROR))
        Timber.e(error)
    }

    /**
     * A MarsError is tracked with its own reason and then split by code. 620 shows the validation
     * message inline with no step event, 622 leads to login, and any other code goes to
     * handleGenericError, which tracks a second failure event with reason "other".
     */
    private fun handleValidationError(error: Throwable) {
        if (error is MarsError) {

            viewAndEventTracking.trackEvent(
                    LegacyTrackedEvents.SIM_CARD_VALIDATION_FAILED,
                    error.errorReason)

            when (error.errorCode) {
                "620" -> errorMessage.value = context.getString(R.string.add_sim_card_validation_error)
                "622" -> emit(NextStepEvent(NextStepType.PROCEED_TO_LOGIN))
                else -> handleGenericError(error)
            }
        } else {
            handleGenericError(error)
        }
    }

    /**
     * Success is tracked before the null check. A null body therefore counts as success but emits
     * no step and leaves the stored fields as they were.
     */
    private fun handleValidateSimResponse(response: ValidateSimResponse?) {
        viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.SIM_CARD_VALIDATION_SUCCESS)

        if (response != null) {
            productId = response.productId
            pos = response.pos
            // pos true starts the shop-card flow with productInfo built from the response. False
            // or null keeps contractId and goes to contract details if the user is authenticated,
            // and to login otherwise.
            if (pos == true) {
                forwardUrl = response.forwardToWebWithMnpUrl
                forwardToWebUrl = response.forwardToWebUrl
                val productInfo = POSCardProductInfo(
                        response.contractId,
                        response.productId,
                        response.productName,
                        response.totalCharge,
                        response.recurringPrice,
                        response.productInformationSheetUrl,
                        response.checkoutTexts,
                        response.footnotes)

                emit(NextStepEvent(NextStepType.PROCEED_TO_ADD_POS_SIM_CARD, productInfo))
            } else {
                contractId = response.contractId
                if (authRepository.isAuthenticated()) {
                    emit(NextStepEvent(NextStepType.PROCEED_TO_CONTRACT_DETAILS))
                } else {
                    emit(NextStepEvent(NextStepType.PROCEED_TO_LOGIN))
                }
            }
        }
    }

    /**
     * Nothing is sent while any annotated field fails its check. If both values are present, a
     * handed-in ActivateSimModel takes precedence over apiServices.
     */
    fun validateAndActivate() {
        validationController.validate()
        if (!validationController.hasValidationErrors()) {
            loading.value = true

            val msisdnValue = msisdn.value
            val pukValue = puk.value

            val olderModel = activateSimModel
            if (msisdnValue != null && pukValue != null && olderModel != null) {
                // The body of the Rx result is passed on, and a missing response becomes null.
                // Errors reach handleValidationError unchanged.
                validateSubscription = olderModel.validateSim(msisdnValue, pukValue)
                        .doOnTerminate { loading.value = false }
                        .subscribe(
                                { responseResult: Result<ValidateSimResponse> ->
                                    handleValidateSimResponse(responseResult.response()?.body())
                                },
                                //onError
                                { e: Throwable ->
                                    handleValidationError(e)
                                }
                        )
            } else if (msisdnValue != null && pukValue != null) {
                progressState.value = true
                // finally resets loading on both success and error.
                viewModelScope.launch {
                    try {
                        handleValidateSimResponse(apiServices.validateSim(ValidateSimRequest(msisdnValue, pukValue)))
                    } catch (e: CancellationException) {
                        // Rethrown so that a cancelled coroutine, for example when the ViewModel
                        // is cleared, stays cancelled and does not show the error dialog.
                        throw e
                    } catch (e: Exception) {
                        // HTTP errors are turned into a MarsError so that the 620 and 622 handling
                        // applies to them too.
                        handleValidationError(if (e is HttpException) e.toMarsError() else e)
                    } finally {
                        loading.value = false
                        progressState.value = false
                    }
                }
            }
        }
    }

    /**
     * Reads the error body as a StandardErrorResponse; a missing or unparsable body gives null.
     * The HTTP status is then used as the code. For example, a 500 with no body gives errorCode
     * "500" with null text and reason, which ends in the generic error.
     */
    private fun HttpException.toMarsError(): MarsError {
        val error = try {
            response()?.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: Exception) {
            null
        }
        return MarsError(error?.errorText, error?.errorCode ?: code().toString(), error?.errorReason, code())
    }

    /**
     * Runs the whole flow again, including the field checks, with the current inputs.
     */
    fun retry() {
        validateAndActivate()
    }

    override fun onCleared() {
        // Stops the Rx request. The coroutine request is cancelled along with viewModelScope.
        validateSubscription?.unsubscribe()
        super.onCleared()
    }

    /** The scan prompt moves in while the camera can read the card and the prompt was not shown yet. */
    fun shouldAnimate(context: Context): Boolean = isSimCardScanPossible() && isScanPromptPending()

    /** After the login, with the card's number offered as the login name, the card can be activated. */
    fun logoutUserAndShowLoginScreen() {
        // The user name is stored after the logout and before navigating to login. clearStack is
        // passed with the login event.
        viewModelScope.launch {
            authRepository.logoutIfRequired()
            persistMsisdn()
            authRepository.setAuthState(AuthNavigationEvent.ShowLogin(clearStack = true))
        }
    }

    fun onSubmitClick(v: View) {
        // Validation starts before the keyboard is hidden. If no Activity is found from the view,
        // the keyboard stays as it is.
        validateAndActivate()
        ViewUtils.findActivity(v)?.hideKeyboard()
    }

    fun isSimCardScanPossible(): Boolean {
        // Reads only the stored flag; detectOcrSupport computes and tracks its result but does not
        // store it here.
        return systemDataStore.isOcrSupported
    }

    fun getContractId(): String? {
        return contractId
    }

    fun getForwardUrl(): String? {
        return forwardUrl
    }

    fun getErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    /**
     * Starts with the number placeholder. The focus listeners switch it between the number image
     * and the PUK image.
     */
    private val defaultImage = MutableLiveData<Drawable>(DrawableUtils.getDrawable(context, R.drawable.activation_msisdn_placeholder))

    fun getPlaceholderImage(): MutableLiveData<Drawable> {
        return defaultImage
    }

    fun getMsisdn(): MutableLiveData<String> {
        return msisdn
    }

    fun getMsisdnFocusListener() : View.OnFocusChangeListener {
        // Each call returns a new listener. Losing focus leaves the image unchanged.
        return View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                defaultImage.value = DrawableUtils.getDrawable(context, R.drawable.activation_msisdn_placeholder)
            }
        }
    }


    fun getNextStep(): SingleLiveEvent<NextStepEvent> {
        return nextStep
    }

    fun getProductId(): String? {
        return productId
    }

    fun getPuk(): MutableLiveData<String> {
        return puk
    }

    fun getPukFocusListener() : View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                defaultImage.value = DrawableUtils.getDrawable(context, R.drawable.activation_puk_placeholder)
            }
        }
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getValidationController(): ValidationController {
        return validationController
    }

    /**
     * Keeps the entered MSISDN as the login name, so the login screen offers it (it takes a
     * user name, customer number or phone number).
     */
    fun persistMsisdn() {
        // A null number is stored as an empty user name.
        authRepository.setUserName(msisdn.value.orEmpty())
    }

    fun onScanClick() {
        // The tap is tracked before the scan step is emitted, and the scan step does not open the
        // dialog.
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_SCAN_ACTIVATION_CARD)
        emit(NextStepEvent(NextStepType.SCAN_SIM_ACTIVATION_CARD))
    }

    /**
     * Requires Google Play services to be available. The device then counts as supported if any
     * camera offers a YUV_420_888 output at least 640 wide and 640 high: 1280x720 qualifies,
     * 640x480 does not. The result is set as a tracking user property on every call, including
     * when it is false.
     */
    fun detectOcrSupport(context : Context) : Boolean {
        val available = googleApiAvailabilityProvider.get()
                .isGooglePlayServicesAvailable(context)

        var supported = false

        if (available == ConnectionResult.SUCCESS) {

            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // The loop does not stop at the first match, so every camera is queried.
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)

                val streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                streamConfigurationMap?.getOutputSizes(ImageFormat.YUV_420_888)?.forEach {
                    if (it.height >= 640 && it.width >= 640) {
                        supported = true
                    }
                }
            }
        }
        viewAndEventTracking.setUserProperty(UserProperties.DEVICE_SUPPORTS_OCR, supported)
        return supported
    }
}
