/*
 * Runs the login screen as a thin view over LoginViewModel. onCreate binds the layout to the view
 * model, asks it to check for a required update and to handle the launching intent. Every later
 * step arrives as a NextViewAction from nextViewAction and is routed by dispatchNextViewAction.
 * Input filters, the fingerprint icon, the send key and the stored-credential prefill are set up
 * only when INIT_UI_AND_LISTENERS arrives. Both navigations build on the current intent,
 * unsubscribe the shared CompositeSubscription and finish this activity.
 */
package de.talvovio.meincongstar.features.login

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.jakewharton.rxbinding.widget.RxTextView
import de.talvovio.meincongstar.databinding.ActivityLoginBinding
import de.talvovio.meincongstar.features.biometrics.BiometricsBindings
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.forceupdate.ForcedUpdateDialogBuilder
import de.talvovio.meincongstar.features.login.legacy.LoginViewModel
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordFirstStepActivity
import de.talvovio.meincongstar.features.smartlock.SmartLockHelper
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.AllowedCharsFilter
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.Intents
import de.talvovio.penny.R
import javax.inject.Inject
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import rx.Emitter
import rx.Observable
import rx.functions.Action0
import rx.subscriptions.CompositeSubscription

class LoginActivity : BaseActivity() {

    override fun requiresLogin(): Boolean {
        return false
    }

    public override fun shouldFinishAfterLaunch(): Boolean {
        return false
    }

    @Inject
    internal lateinit var activityHelper: TalvovioToast
    @Inject
    internal lateinit var userSession: ExternalUrls
    @Inject
    internal lateinit var biometricsHelper: BiometricsHelper
    @Inject
    internal lateinit var smartLockHelper: SmartLockHelper
    @Inject
    internal lateinit var credentialStore: CredentialStore
    @Inject
    internal lateinit var forcedUpdateDialogBuilder: ForcedUpdateDialogBuilder
    @Inject
    internal lateinit var tracking: ViewAndEventTracking

    private lateinit var dataBinding: ActivityLoginBinding

    /**
     * Kept so onDestroy can dismiss whichever dialog is open; passwordResetHintDialog is also
     * reused across repeated SHOW_PASSWORD_RESET_HINT actions rather than rebuilt.
     */
    private var forcedUpdateDialog: AppDialog? = null
    private var passwordResetHintDialog: AppDialog? = null

    val viewModel: LoginViewModel by viewModels()
    /**
     * Holds the fingerprint icon binding made in initUiAndListeners. A CompositeSubscription stays
     * unsubscribed once unsubscribe is called, so anything added after a navigation or onDestroy
     * is unsubscribed at once.
     */
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        // The lifecycle owner lets LiveData fields used by the layout update the views.
        dataBinding.lifecycleOwner = this
        dataBinding.loginViewModel = viewModel

        // The observer is tied to this activity's lifecycle, so actions are delivered only while
        // it is at least started.
        viewModel.nextViewAction.observe(this, Observer {
            dispatchNextViewAction(it)
        })

        viewModel.checkForRequiredUpdate()

        // The same handling runs again from onNewIntent when this activity instance is reused.
        viewModel.handleIntent(intent)
    }

    override fun onDestroy() {
        forcedUpdateDialog?.dismiss()
        passwordResetHintDialog?.dismiss()
        subscriptions.unsubscribe()

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent matters because createForwardIntent reads intent; without it navigation would
        // forward the intent that first launched the activity.
        setIntent(intent)

        viewModel.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        viewModel.shouldShowPasswordResetHint = false

        tracking.trackScreen("Login", "Login")
    }

    // ----------------------------------------------
    // Private Functions
    // ----------------------------------------------
    /**
     * ViewModel tells that we need to save the used credential to the [CredentialStore]
     */
    private fun askToStoreCredential() {
        val username = viewModel.username.value
        val password = viewModel.password.value

        // With either field null or empty nothing is stored, and viewModel.finish is not called
        // either.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) return

        // viewModel.finish runs only after the store prompt returns inside the coroutine; a
        // missing loginType falls back to CLASSIC.
        lifecycleScope.launch {
            credentialStore.askToStoreCredential(username, password, viewModel.loginType.value ?: LoginType.CLASSIC, BiometricsHelper.SavePasswordCallSite.LOGIN)
            viewModel.finish()
        }
    }

    private fun createForwardIntent(): Intent {
        // Both navigate functions overwrite the component of this intent to choose the target
        // screen.
        return Intents.createIntentFrom(intent)
    }

    private fun onFingerPrintIconClicked() {
        lifecycleScope.launch {
            // Does nothing when no credential is stored; otherwise fills the fields and logs in
            // only if autoLogin is set.
            credentialStore.getStoredCredential()?.let { loginWithStoredCredential(it.username, it.password, it.autoLogin, it.loginType) }
        }
    }

    /**
     * Actions not listed reach the empty else branch and are ignored.
     */
    private fun dispatchNextViewAction(arg: LoginViewModel.NextViewAction) {
        when (arg) {
            LoginViewModel.NextViewAction.ASK_TO_ENCRYPT_AND_SAVE_PASSWORD -> askToStoreCredential()
            LoginViewModel.NextViewAction.NAVIGATE_TO_SELECT_CONTRACT -> navigateToSelectContract(false)
            LoginViewModel.NextViewAction.NAVIGATE_TO_SELECT_CONTRACT_AND_FORCE_RELOAD -> navigateToSelectContract(true)
            LoginViewModel.NextViewAction.NAVIGATE_TO_CONSUMPTION -> navigateToConsumption()
            LoginViewModel.NextViewAction.INIT_UI_AND_LISTENERS -> initUiAndListeners()
            LoginViewModel.NextViewAction.NAVIGATE_TO_RESET_PASSWORD -> startActivity(Intent(this, ResetPasswordFirstStepActivity::class.java))
            LoginViewModel.NextViewAction.SHOW_FORCED_UPDATE_POPUP -> showForcedUpdatePopup()
            LoginViewModel.NextViewAction.SHOW_PASSWORD_RESET_HINT -> showPasswordResetHint()
            LoginViewModel.NextViewAction.DELETE_SMARTLOCK_CREDENTIALS -> deleteSmartLockCredentials()
            else -> {}
        }
    }

    private fun initUiAndListeners() {
        trackView(LegacyTrackedViews.LOGIN)

        // Filters run in array order, so text first passes AllowedCharsFilter and is then capped:
        // 75 characters for the username, 32 for the password.
        dataBinding.loginUsernameText.filters =
            arrayOf(AllowedCharsFilter(), InputFilter.LengthFilter(75))

        dataBinding.loginPasswordText.filters =
            arrayOf(AllowedCharsFilter(), InputFilter.LengthFilter(32))

        // The fingerprint icon is shown only while biometrics are available and the username is unchanged
        val username = dataBinding.loginUsernameText.text.toString()
        // Each change is compared with the username captured once at setup; textChangeEvents emits
        // the current text on subscription, so the first value is true.
        val usernameUnchanged = RxTextView.textChangeEvents(dataBinding.loginUsernameText)
            .map { it.text().toString() == username }

        // The icon shows only while both sources last emitted true; for example biometrics
        // available but an edited username gives false. distinctUntilChanged passes on only real
        // changes.
        Observable.combineLatest(
            Observable.create<Boolean>({ emitter ->
                val collecting = lifecycleScope.launch { biometricsHelper.availability().collect { emitter.onNext(it) } }
                // Unsubscribing cancels the coroutine collecting availability; LATEST keeps only
                // the newest value if downstream lags.
                emitter.setCancellation { collecting.cancel() }
            }, Emitter.BackpressureMode.LATEST),
            usernameUnchanged
        ) { v1, v2 -> v1 && v2 }
            .distinctUntilChanged()
            .let { displayFingerPrint ->
                subscriptions.add(
                    BiometricsBindings.wrapAndBindDrawableToEditText(
                        dataBinding.loginPasswordText,
                        Action0 { onFingerPrintIconClicked() },
                        displayFingerPrint
                    )
                )
            }

        setupPasswordEditorAction()

        credentialStore.let {
            lifecycleScope.launch {
                // The same prefill as the fingerprint click, but looked up with this activity
                // passed in, so a stored credential may be filled and submitted as soon as the UI
                // is set up.
                it.getStoredCredential(this@LoginActivity)?.let { credential ->
                loginWithStoredCredential(
                        credential.username,
                        credential.password,
                        credential.autoLogin,
                        credential.loginType
                )
                }
            }
        }
    }

    private fun loginWithStoredCredential(
            username: String?,
            password: String,
            autoSignIn: Boolean,
            loginType: LoginType
    ) {
        // A null or empty stored username keeps whatever is already in the username field; the
        // password is always overwritten.
        if (!username.isNullOrEmpty()) {
            dataBinding.loginUsernameText.setText(username)
        }
        dataBinding.loginPasswordText.setText(password)
        // Set before login so the login and a later askToStoreCredential see this type.
        viewModel.loginType.value = loginType

        if (autoSignIn) {
            // Without autoSignIn the fields are only filled and the user still has to submit.
            viewModel.login(dataBinding.loginUsernameText)
        }
    }

    private fun navigateToConsumption() {
        // Stops the fingerprint binding and the availability collection before leaving.
        subscriptions.unsubscribe()

        val forwardingIntent = createForwardIntent()

        // Navigate to Consumption
        forwardingIntent.component = ComponentName(this@LoginActivity, DashboardActivity::class.java)
        // Assigning flags replaces any flags carried over from the forwarded intent; CLEAR_TOP
        // closes activities above an existing dashboard instance in the task.
        forwardingIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(forwardingIntent)

        // Close
        finish()
    }

    private fun navigateToSelectContract(forceContractsReload: Boolean) {
        subscriptions.unsubscribe()

        val forwardingIntent = createForwardIntent()

        // Navigate to SelectContract
        forwardingIntent.component = ComponentName(this@LoginActivity, ContractsActivity::class.java)
        // True only for NAVIGATE_TO_SELECT_CONTRACT_AND_FORCE_RELOAD; unlike the dashboard path,
        // the flags are left as createForwardIntent set them.
        forwardingIntent.putExtra("SHOULD_RELOAD", forceContractsReload)
        startActivity(forwardingIntent)

        // Close
        finish()
    }

    private fun setupPasswordEditorAction() {
        // Only IME_ACTION_SEND logs in, with the password view; every action returns true, so
        // other editor actions are consumed without effect.
        dataBinding.loginPasswordText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                viewModel.login(v)
                return@setOnEditorActionListener true
            }
            true
        }
    }

    private fun showForcedUpdatePopup() {
        // Without a minimumRequiredVersion value no dialog is built or shown.
        viewModel.minimumRequiredVersion.value?.let {
            forcedUpdateDialog = forcedUpdateDialogBuilder.buildAndShowDialog(this, it)
            forcedUpdateDialog?.show()
        }
    }

    private fun showPasswordResetHint() {
        // Built on the first call only; later calls show the same dialog again.
        if (passwordResetHintDialog == null) {
            passwordResetHintDialog = AppDialogBuilder(this).apply {
                setTitle(R.string.login_password_reset_hint_dialog_title)
                setDescription(R.string.login_password_reset_hint_dialog_text)

                setPositiveButton(R.string.login_password_reset_hint_dialog_positive_button_text,
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(dialogInterface: DialogInterface) {
                            // The flag is cleared before the dialog closes and the reset screen
                            // opens.
                            viewModel.shouldShowPasswordResetHint = false
                            dialogInterface.dismiss()

                            startActivity(Intent(this@LoginActivity, ResetPasswordFirstStepActivity::class.java))
                            this@LoginActivity.trackEvent(LegacyTrackedEvents.TRIGGER_RESET_PASSWORD_FROM_SUGGESTING)
                        }
                    })

                setNegativeButton(R.string.login_password_reset_hint_dialog_negative_button_text,
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(dialogInterface: DialogInterface) {
                            viewModel.shouldShowPasswordResetHint = false
                            dialogInterface.dismiss()
                        }
                    })

                // Touching outside does not close the dialog.
                setDismissOnTouchOutside(false)
            }.build()
        }

        passwordResetHintDialog?.show()
    }

    fun deleteSmartLockCredentials() {
        val username = viewModel.username.value
        val password = viewModel.password.value

        // Same guard as askToStoreCredential: nothing is deleted unless both fields hold text.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) return

        smartLockHelper.delete(username, password)

    }
}
