/*
 * Drives the third step of a password reset. It inflates a data-bound layout tied to its view
 * model and reacts to the view model's one-shot UI events, either by showing Compose dialogs in a
 * shared container or by navigating. On success it asks the view model to offer storing the new
 * credential, then shows a confirmation dialog whose button logs the user in with the new
 * password. On failure it shows the message and may restart the flow at step one. onCreate must
 * run before onResume, Content or the toolbar getters, because all of them read the lateinit
 * binding.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.os.Build
import android.os.Bundle
import android.view.autofill.AutofillManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.getSystemService
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog as AppProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import obfuscated.EmptyNode
import obfuscated.NavigateToPath
import obfuscated.NoOpActionModeCallback
import obfuscated.ResetPasswordStep3Binding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.SwitchStack
import obfuscated.hideKeyboard
import obfuscated.then

class ResetPasswordStep3Screen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var credentialStore: CredentialStore

    val viewModel by viewModels<ResetPasswordStep3ViewModel>()
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ResetPasswordStep3Binding

    override fun onHide() {
        activity.hideKeyboard()
        // The secure-window flag is set to true while the screen is hidden and back to false in
        // onResume, so the two calls work as a pair.
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        // Request autofill
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // AutofillManager only exists from API 26, hence the version check; if the service
            // lookup returns null, no autofill request is made.
            activity.getSystemService<AutofillManager>()?.requestAutofill(binding.resetPasswordStep3PasswordEditText.rootView)
        }

        // Disable select and selection toolbar within the password field
        binding.resetPasswordStep3PasswordEditText.customSelectionActionModeCallback = NoOpActionModeCallback()

        tracking.trackViewEventWithParams(listOf("Login", "Passwort zurücksetzen Schritt 3"))
    }

    /**
     * Returning false means back navigation is not offered from this step.
     */
    override fun isBackNavigable(): Boolean = false

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)
        binding = ResetPasswordStep3Binding.inflate(inflater)
        binding.lifecycleOwner = lifecycleOwner
        binding.viewModel = viewModel
        binding.resetPasswordStep3PasswordStrength.setType("PASSWORD")

        // Observe loading events
        AppProgressDialog.observeProgressDialog(
            activity,
            viewModel.loading,
            lifecycleOwner
        )

        // Observe ui events and handle them
        viewModel.uiEvent.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                is ResetPasswordStep3ViewModel.UiEvent.HandleSuccess -> {
                    // The field's autofilled state at the moment of success picks the login type,
                    // for example an autofilled field yields AUTOFILL and a typed one yields
                    // CLASSIC.
                    val loginType = when (binding.resetPasswordStep3PasswordEditText.autofilled) {
                        true -> LoginType.AUTOFILL
                        false -> LoginType.CLASSIC
                    }
                    // Launched in the view model's scope, so the coroutine is tied to the view
                    // model rather than to this screen.
                    viewModel.viewModelScope.launch {
                        viewModel.askToStoreCredential(
                            newPassword = event.newPassword,
                            loginType = loginType
                        )
                    }

                    // The dialog's visibility starts from loadingFinished as read right now; if
                    // that is false, the dialog stays hidden, because only onConfirm writes this
                    // state afterwards.
                    val showSuccessDialog = mutableStateOf(viewModel.loadingFinished.value)
                    setContent(binding.composeErrorView) {
                        if (showSuccessDialog.value) {
                            FairThemeDialog(
                                text = getString(R.string.reset_password_step_3_successful_dialog_message),
                                title = R.string.reset_password_step_3_successful_dialog_title,
                                confirmTextId = R.string.reset_password_step_3_successful_dialog_positive_button,
                                onConfirm = {
                                    showSuccessDialog.value = false
                                    viewModel.viewModelScope.launch {
                                        // The login uses the view model's userName as the msisdn,
                                        // together with the password just set.
                                        viewModel.login(
                                            msisdn = viewModel.userName,
                                            password = event.newPassword
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
                is ResetPasswordStep3ViewModel.UiEvent.ShowFailureDialog -> {
                    // This follows the success case: the visibility state is seeded from
                    // loadingFinished, and setContent replaces whatever the shared container
                    // showed before.
                    val showErrorDialog = mutableStateOf(viewModel.loadingFinished.value)
                    setContent(binding.composeErrorView) {
                        if (showErrorDialog.value) {
                            FairThemeDialog(
                                text = event.message,
                                onConfirm = {
                                    if (event.restartFromStep1) {
                                        // The msisdn is passed under RESET_PASSWORD_EXTRA_MSISDN
                                        // so that step one can receive the number again.
                                        showErrorDialog.value = false
                                        val bundle = Bundle()
                                        bundle.putString("RESET_PASSWORD_EXTRA_MSISDN", viewModel.msisdn)
                                        navController.navigateToPath("/login/reset_password_step_1", bundle)
                                    } else {
                                        // Without a restart, confirming only closes the dialog and
                                        // leaves the user on this step.
                                        showErrorDialog.value = false
                                    }
                                }
                            )
                        }
                    }
                }
                is ResetPasswordStep3ViewModel.UiEvent.NavigateToLogin -> {
                    navController.navigateToPath("/login")
                }
                is ResetPasswordStep3ViewModel.UiEvent.NavigateToConsumption -> {
                    // The navigation chain first switches to the dashboard stack and then opens
                    // /dashboard within it.
                    navController.navigate(
                        EmptyNode().then(SwitchStack("dashboard")).then(NavigateToPath("/dashboard", null))
                    )
                }
                is ResetPasswordStep3ViewModel.UiEvent.NavigateToContractSelection -> {
                    navController.navigateToPath("/contracts")
                }
                is ResetPasswordStep3ViewModel.UiEvent.HideKeyboard -> {
                    activity.hideKeyboard()
                }
                is ResetPasswordStep3ViewModel.UiEvent.None -> Unit
            }
            // Every event, None included, is cleared after handling, so re-observing the same
            // value cannot trigger a dialog or navigation a second time.
            viewModel.uiEvent.value = ResetPasswordStep3ViewModel.UiEvent.None
        }
    }

    @Composable
    override fun Content() {
        // The view-based layout is hosted inside Compose, so the screen's UI is the inflated
        // binding root.
        LegacyView(binding.root)
    }

    /**
     * Both getters read the binding, so they are valid only after onCreate.
     */
    override val toolbarTitle get() = getString(R.string.reset_password_toolbar_title)

    override val toolbar get() = binding.resetPasswordStep3Toolbar
}
