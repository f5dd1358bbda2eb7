/*
 * Hosts the change password form as a data-bound legacy layout tied to ChangePasswordViewModel and
 * reacts to the view model's flags. A true passwordChanged is reset, then the new password is
 * stored with a login type chosen by whether that field was autofilled. Each isLoading change
 * rebuilds a retry dialog in a compose view. onResume and onHide switch the secure window off and
 * on, and back navigation is refused while a change runs.
 */
package de.talvovio.meincongstar.features.changepassword

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.autofill.AutofillManager
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.penny.R
import kotlinx.coroutines.launch
import obfuscated.ChangePasswordBinding
import obfuscated.NoOpActionModeCallback
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState

class ChangePasswordScreen(arguments: Bundle) : BaseScreen(arguments) {

    lateinit var binding: ChangePasswordBinding
    /**
     * This getter reads the lateinit binding, so it must not be used before onCreate has inflated
     * it.
     */
    override val toolbar: Toolbar get() = binding.changePasswordToolbar
    override val toolbarTitle get() = getString(R.string.change_password_title)

    val viewModel: ChangePasswordViewModel by viewModels()

    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: LifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, viewLifecycleOwner, screenState)
        binding = ChangePasswordBinding.inflate(inflater)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        viewModel.passwordChanged.observeWithLifecycle(viewLifecycleOwner) { changed ->
            if (changed) {
                // The flag is reset before the save is launched, so a repeated delivery of true
                // does not store the password twice.
                viewModel.passwordChanged.value = false
                viewLifecycleOwner.lifecycleScope.launch {
                    // Example: a new password field filled by autofill gives LoginType.AUTOFILL,
                    // and one typed by hand gives CLASSIC.
                    val loginType = if (binding.changePasswordEditTextNewPassword.autofilled) LoginType.AUTOFILL else LoginType.CLASSIC
                    viewModel.storeNewPassword(loginType)
                }
            }
        }

        viewModel.isLoading.observeWithLifecycle(viewLifecycleOwner) {
            // Every emission replaces the compose content with a fresh state seeded from isLoading
            // at that moment, so true shows the dialog and false removes it.
            val showRetryDialog = mutableStateOf(viewModel.isLoading.value)
            setContent(binding.composeErrorView) {
                if (showRetryDialog.value) {
                    ErrorRetryDialog(
                        onRetry = {
                            showRetryDialog.value = false
                            viewModel.changePassword()
                        },
                        onCancel = {
                            showRetryDialog.value = false
                            if (viewModel.wentToBackground.value) {
                                // Clear the old password on dismiss only if the app went to the
                                // background meanwhile.
                                viewModel.wentToBackground.value = false
                                // This is the deferred half of the clearing in onResume, which
                                // skips it while a request is loading.
                                viewModel.oldPassword.update("")
                            }
                        },
                    )
                }
            }
        }

        // AutofillManager exists only from API 26, hence the version check, and getSystemService
        // may return null, hence the null-safe calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val service =
                activity.getSystemService(AutofillManager::class.java)
            service?.requestAutofill(binding.changePasswordEditTextNewPassword.rootView)
            service?.requestAutofill(binding.changePasswordEditTextOldPassword.rootView)
        }
        binding.changePasswordInfoView.setType("PASSWORD")
        binding.changePasswordEditTextOldPassword.customSelectionActionModeCallback = NoOpActionModeCallback()
        binding.changePasswordEditTextNewPassword.customSelectionActionModeCallback = NoOpActionModeCallback()
    }

    @Composable
    override fun Content() {
        LegacyView(binding.root)
    }

    override fun onResume() {
        setSecureWindow(false)
        // The old password is cleared after a return from the background only when no request is
        // running; otherwise the retry dialog's cancel does it.
        if (viewModel.wentToBackground.value && !viewModel.isLoading.value) {
            viewModel.wentToBackground.value = false
            viewModel.oldPassword.update("")
        }
        tracking.trackViewEventWithParams(listOf("profil", "Passwort ändern"))
    }

    override fun onHide() {
        setSecureWindow(true)
    }

    /**
     * Every menu item, the toolbar's up action included, is treated as back and reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleBack()
        return true
    }

    override fun handleBack() {
        // While a change is in progress, back shows an error notification tagged change_password
        // instead of leaving the screen.
        if (viewModel.isChangeInProgress.value) {
            viewModel.notificationHandler.showErrorResId(R.string.change_password_back_navigation_blocked, "change_password")
        } else {
            super.handleBack()
        }
    }
}
