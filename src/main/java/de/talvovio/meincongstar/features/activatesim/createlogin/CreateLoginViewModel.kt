package de.talvovio.meincongstar.features.activatesim.createlogin

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.mobsandgeeks.saripaar.annotation.Length
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.Pattern
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.activatesim.ActivateSimModel
import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginViewModel.NextActionType.NAVIGATE_TO_CONFIRM_PAGE
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginViewModel.NextActionType.SHOW_GENERAL_ERROR
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents.TAP_CREATE_LOGIN_CONTINUE
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.SufficientPasswordStrength
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.penny.R
import timber.log.Timber

class CreateLoginViewModel @ViewModelInject constructor(
    activity: BaseActivity,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val activateSimModel: ActivateSimModel,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * If the key holds null, construction fails instead of continuing without customer data.
     */
    private val customerData: CreateCustomerData =
        savedStateHandle.get<CreateCustomerData>("extra create customer data")!!

    private val productInfo: POSCardProductInfo =
        savedStateHandle.get<POSCardProductInfo>("EXTRA_PRODUCT_INFO")!!

    /* Username with all its validation rules */
    @Length(
        min = 8,
        max = 32,
        messageResId = R.string.create_login_username_invalid
    )
    /**
     * The value must not start with "01" and must not be all digits. Length is 8 to 32 characters,
     * using letters, digits and the quoted characters. For example, "abcd1234" passes, "01abcdef"
     * fails and "12345678" fails.
     */
    @Pattern(
        regex = "^(?!01.*\$)(?!^\\d+\$)[a-zA-Z\\d\\Q@:.-_\\E]{8,32}\$",
        messageResId = R.string.create_login_username_invalid
    )
    /**
     * Username rules are checked before password rules.
     */
    @Order(1)
    val username = savedStateHandle.getLiveData("username", "")

    /* Password with all its validation rules */
    @Length(
        min = 8,
        max = 16,
        messageResId = R.string.create_login_password_invalid
    )
    /**
     * This sits on top of the 8 to 16 length limit. A message is shown only when a rule fails.
     */
    @SufficientPasswordStrength(
        messageResId = R.string.create_login_password_invalid
    )
    @Order(2)
    val password = savedStateHandle.getLiveData("password", "")

    /* The type of input rules that should be displayed */
    private val inputRuleType =
        MutableLiveData(InputRulesLiveValidationView.Type.USER_NAME.name)

    fun getInputRules(): MutableLiveData<String> {
        return inputRuleType
    }

    /* True while the credentials are being validated at the backend */
    val loading = MutableLiveData(false)

    /* Releases the running credential validation requests when the ViewModel is cleared */
    private val pendingDisposals = mutableListOf<() -> Unit>()

    /* Next actions are messages back to the View to notify it about actions that the View
     * should execute. This results in a navigation to another page or a change in the view*/
    val nextActions = SingleLiveEvent<NextAction>()

    /* Lets the view know what type of messages this ViewModel can post */
    enum class NextActionType {

        NAVIGATE_TO_CONFIRM_PAGE,
        SHOW_GENERAL_ERROR
    }

    /* A next action can have a type and most likely has some payload that the view needs
    * to complete the request, for example the customer data */
    data class NextAction(
        val type: NextActionType,
        val productInfo: POSCardProductInfo? = null,
        val customerData: CreateCustomerData? = null
    )

    val validationController =
        ValidationController(
            this, ProcessLifecycleOwner.get(), activity.applicationContext
        )

    /* This detects when a text view gains focus. This is used for changing the
    * input rules which are shown to the customer based on the textView that the customer
    * is currently editing*/
    val focusListener: View.OnFocusChangeListener
        get() = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Focus gain is the only event that switches the rules. Losing focus keeps the
                // last rules shown.
                updateInputRules(view.id)
            }
        }

    /* If there was a problem with the given credentials */
    private fun handleCredentialsError(throwable: Throwable) {
        if (throwable is ValidateCredentialsException) {
            val error = throwable.error

            // The event detail is the error code followed by the reason text.
            viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.CREDENTIALS_VALIDATION_FAILED,
                error.code + " " + throwable.errorReason
            )

            when {
                // Username and password errors are shown on their field and do not open the
                // general error dialog. Any other backend error does open it.
                ValidateCredentialsError.usernameErrors.contains(error) -> {
                    /* On username specific errors show the according error text and set this
                    * as validation error on the username field */
                    validationController
                        .setValidationError(
                            target = username,
                            error = OccurredError(
                                message = throwable.errorText
                            )
                        )
                }
                ValidateCredentialsError.passwordErrors.contains(error) -> {
                    /* On password specific errors show the according error text and set this
                    * as validation error on the password field */
                    validationController
                        .setValidationError(
                            target = password,
                            error = OccurredError(
                                message = throwable.errorText
                            )
                        )
                }
                else -> emitGeneralError(throwable)
            }
        } else {
            // Unknown failures are tracked with their message, which may be "null" if there is
            // none.
            viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.CREDENTIALS_VALIDATION_FAILED,
                throwable.message.toString()
            )
            emitGeneralError(throwable)
        }
    }

    /* Go to the confirm activity in case everything worked */
    private fun proceedToConfirm() {
        // Success is tracked before the null check, so it is counted even when a general error
        // follows.
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.CREDENTIALS_VALIDATION_SUCCESS)

        if (username.value != null && password.value != null) {
            // The copy keeps all other customer fields and only replaces the credentials.
            val data = customerData.copy(
                username = username.value!!,
                password = password.value!!
            )
            nextActions.postValue(
                NextAction(
                    NAVIGATE_TO_CONFIRM_PAGE,
                    productInfo,
                    data
                )
            )
        } else {
            Timber.i("empty username or password")
            // A plain Throwable is used because there is no underlying exception here.
            emitGeneralError(Throwable())
        }
    }

    private fun emitGeneralError(error: Throwable) {
        // The general error carries no payload, since the dialog does not need any.
        nextActions.postValue(
            NextAction(SHOW_GENERAL_ERROR)
        )
        Timber.e(error)
    }

    /* Depending on the currently focused TextView the inputRules are changed */
    private fun updateInputRules(inputViewId: Int) {
        inputRuleType.postValue(
            when (inputViewId) {
                // Any field other than the username field shows the password rules.
                R.id.create_login_username_value -> InputRulesLiveValidationView.Type.USER_NAME.name
                else -> InputRulesLiveValidationView.Type.PASSWORD.name
            }
        )
    }

    /* When the user wants to attempt activating a SIM card */
    fun onContinueClicked() {
        viewAndEventTracking.trackEvent(TAP_CREATE_LOGIN_CONTINUE)
        validationController.validate()
        // The password must not appear inside the username. For example, "maxmuster1" with
        // "muster1" is rejected. An empty password is always rejected here, because every string
        // contains "". This check runs after validate(), so it can add to the errors validate()
        // found, and no request is sent.
        if (username.value!!.contains(password.value!!)) {
            validationController.setValidationError(
                password,
                OccurredError(messageResId = R.string.create_login_password_invalid)
            )
        } else if (!validationController.hasValidationErrors()) {
            // Loading stays true until the callback passed below runs.
            loading.postValue(true)

            // Get username and password from the view
            val username = this.username.value!!
            val password = this.password.value!!
            // Request the validation
            val subscription = activateSimModel.validateCredentials(username, password)
                .doOnTerminate {
                    loading.postValue(false)
                }
                .subscribe(
                    { proceedToConfirm() },
                    { handleCredentialsError(it) }
                )
            pendingDisposals.add { subscription.unsubscribe() }
        }
    }

    override fun onCleared() {
        pendingDisposals.forEach { it() }
        pendingDisposals.clear()
        super.onCleared()
    }

}
