package de.talvovio.meincongstar.features.login.legacy

import android.content.Intent
import android.content.res.Resources
import android.view.View
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.forceupdate.ForcedUpdateInfo
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.features.oauth.LoginFailedException
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R
import obfuscated.ForcedUpdateModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The older app's login screen: user name and password, the login call and where the user goes
 * afterwards. Each step the screen has to take is sent as a [NextViewAction].
 */
class LoginViewModel @ViewModelInject constructor(
    private val resources: Resources,
    private val authModel: AuthModel,
    private val customerModel: CustomerModel,
    private val contractModel: ContractModel,
    private val systemDataStore: SystemDataStore,
    private val forcedUpdateModel: ForcedUpdateModel,
    private val viewAndEventTracking: ViewAndEventTracking
) : ViewModel() {

    enum class NextViewAction {
        ASK_TO_ENCRYPT_AND_SAVE_PASSWORD,
        NAVIGATE_TO_SELECT_CONTRACT,
        NAVIGATE_TO_SELECT_CONTRACT_AND_FORCE_RELOAD,
        NAVIGATE_TO_CONSUMPTION,
        INIT_UI_AND_LISTENERS,
        NAVIGATE_TO_RESET_PASSWORD,
        SHOW_FORCED_UPDATE_POPUP,
        SHOW_PASSWORD_RESET_HINT,
        DELETE_SMARTLOCK_CREDENTIALS
    }

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    /** Bound two-way to the input fields. */
    val username = MutableLiveData<String?>(systemDataStore.getUserName())
    val password = MutableLiveData<String?>(null)

    /** How the entered credentials got there: typed, from the fingerprint store or from SmartLock. */
    val loginType = MutableLiveData(LoginType.CLASSIC)

    val loading = MutableLiveData(false)

    /** The reason the last login failed; null while there is none. */
    val errorText = MutableLiveData<String?>(null)

    /** The update the backend requires before the app may be used; null while none is required. */
    val minimumRequiredVersion = MutableLiveData<ForcedUpdateInfo?>(null)

    /** Set after repeated wrong passwords until the user has answered the hint. */
    var shouldShowPasswordResetHint = false

    private var failedAttempts = 0

    private var loginSubscription: Subscription? = null

    fun checkForRequiredUpdate() {
        forcedUpdateModel.forceUpdateState.value?.let {
            minimumRequiredVersion.value = it
            nextViewAction.value = NextViewAction.SHOW_FORCED_UPDATE_POPUP
        }
    }

    /**
     * A logged-in user goes straight on (to his contract's overview, or to the contract list when
     * none is selected); anyone else gets the login form.
     */
    fun handleIntent(intent: Intent?) {
        nextViewAction.value = when {
            !authModel.isLoggedIn() -> NextViewAction.INIT_UI_AND_LISTENERS
            customerModel.getContract() != null -> NextViewAction.NAVIGATE_TO_CONSUMPTION
            else -> NextViewAction.NAVIGATE_TO_SELECT_CONTRACT
        }
    }

    fun login(view: View) {
        val user = username.value?.trim()
        val pass = password.value
        if (user.isNullOrEmpty() || pass.isNullOrEmpty()) {
            errorText.value = resources.getString(R.string.login_error_missing_credentials)
            return
        }
        ViewUtils.findActivity(view)?.hideKeyboard()
        errorText.value = null
        loading.value = true
        loginSubscription?.unsubscribe()
        loginSubscription = authModel.login(user, pass)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoggedIn() }, { onLoginFailed(it) })
    }

    fun onForgotPasswordClicked() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_FORGET_PASSWORD)
        nextViewAction.value = NextViewAction.NAVIGATE_TO_RESET_PASSWORD
    }

    private fun onLoggedIn() {
        failedAttempts = 0
        nextViewAction.value = NextViewAction.ASK_TO_ENCRYPT_AND_SAVE_PASSWORD
    }

    /**
     * Goes on after a login: with a single administrable contract that contract is selected and
     * its overview shown; otherwise the user chooses from the contract list.
     */
    fun finish() {
        contractModel.reload()
        loginSubscription = contractModel.refreshObservable
            .andThen(contractModel.contracts.first().toCompletable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onContractsLoaded() }, { onContractsLoaded() })
    }

    private fun onContractsLoaded() {
        val summaries = contractModel.contractSummaries()
        val selectable = summaries.filter { it.isAdministrable }
        if (selectable.size == 1 && summaries.size == 1) {
            loginSubscription = customerModel.changeContract(selectable.first())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading.value = false
                    nextViewAction.value = NextViewAction.NAVIGATE_TO_CONSUMPTION
                }, {
                    loading.value = false
                    nextViewAction.value = NextViewAction.NAVIGATE_TO_SELECT_CONTRACT_AND_FORCE_RELOAD
                })
        } else {
            loading.value = false
            nextViewAction.value = NextViewAction.NAVIGATE_TO_SELECT_CONTRACT
        }
    }

    private fun onLoginFailed(error: Throwable) {
        loading.value = false
        Timber.w(error, "login failed")
        // A backend that no longer serves this app version refused the login: the update is required.
        if (forcedUpdateModel.forceUpdateState.value != null) return checkForRequiredUpdate()
        if (error is LoginFailedException && error.isWrongCredentials) {
            failedAttempts++
            errorText.value = resources.getString(R.string.login_error_wrong_credentials)
            if (loginType.value == LoginType.SMARTLOCK) {
                nextViewAction.value = NextViewAction.DELETE_SMARTLOCK_CREDENTIALS
            }
            if (failedAttempts >= ATTEMPTS_BEFORE_RESET_HINT) {
                shouldShowPasswordResetHint = true
                nextViewAction.value = NextViewAction.SHOW_PASSWORD_RESET_HINT
            }
        } else {
            errorText.value = resources.getString(R.string.login_error_technical)
        }
    }

    override fun onCleared() {
        super.onCleared()
        loginSubscription?.unsubscribe()
    }

    companion object {
        private const val ATTEMPTS_BEFORE_RESET_HINT = 3
    }
}
