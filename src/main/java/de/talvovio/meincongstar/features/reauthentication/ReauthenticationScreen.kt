/*
 * Shows a password re-entry screen whose layout is bound to a view model, and closes itself once
 * it reports an outcome on the auth repository's event stream. On creation it inflates the
 * binding, connects the progress dialog to the loading state, observes the UI state, attaches the
 * fingerprint icon and then starts an attempt with stored credentials. Success offers to store the
 * credential, emits true and goes back. A generic error shows a retry or cancel dialog. Back and
 * up navigation clear the password, emit false and go back.
 */
package de.talvovio.meincongstar.features.reauthentication

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import obfuscated.ReauthenticateBinding
import de.talvovio.meincongstar.core.util.requestFocusWhenAttached
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.biometrics.FingerprintIconHandler
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.meincongstar.features.reauthentication.ReauthenticationViewModel.UiState
import de.talvovio.penny.R
import kotlinx.coroutines.launch
import javax.inject.Inject
import obfuscated.NoOpActionModeCallback
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ReauthenticationScreen constructor(arguments: Bundle): BaseScreen(arguments) {

    private val viewModel by viewModels<ReauthenticationViewModel>()

    @Inject lateinit var credentialStore: CredentialStore

    @Inject lateinit var biometricsHelper: BiometricsHelper

    lateinit var binding: ReauthenticateBinding

    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, viewLifecycleOwner, screenState)

        binding = ReauthenticateBinding.inflate(inflater)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.reauthenticatePassword.requestFocusWhenAttached()
        binding.reauthenticatePassword.customSelectionActionModeCallback = NoOpActionModeCallback()

        TalvovioProgressDialog.observeProgressDialog(activity, viewModel.loading, viewLifecycleOwner)

        viewModel.uiState.observe(viewLifecycleOwner) {
            when(it) {
                is UiState.FinishSuccessfully -> {
                    // The type stored with the credential falls back to CLASSIC when the view
                    // model holds no login type yet.
                    val viewModelLoginType = viewModel.loginType.value ?: LoginType.CLASSIC

                    // The launch is tied to the view lifecycle. True is emitted and the screen
                    // closed only after the store prompt call returns.
                    viewLifecycleOwner.lifecycleScope.launch {
                        credentialStore.askToStoreCredential(
                            it.userName,
                            it.password,
                            viewModelLoginType,
                            BiometricsHelper.SavePasswordCallSite.RE_AUTHENTICATION
                        )

                        viewModel.authRepository.authEvents.tryEmit(true)
                        // The super call skips this class's own handleBack, which would clear the
                        // password and emit false after the true above.
                        super.handleBack()
                    }
                }

                is UiState.ShowGenericError -> {
                    // The dialog starts visible only when the reauthenticated value is true. The
                    // flag lives only in this branch, so each new error state rebuilds it and the
                    // content.
                    var showErrorDialog by mutableStateOf(viewModel.reauthenticated.value)
                    setContent(binding.composeErrorView) {
                        if (showErrorDialog) {
                            ErrorRetryDialog(onRetry = {
                                showErrorDialog = false
                                viewModel.let {
                                    // Loading is raised before revalidating so the observed
                                    // progress dialog shows during the retry.
                                    it.loading.value = true
                                    it.callRevalidate()
                                }
                            }, onCancel = {
                                showErrorDialog = false
                                viewModel.password.update("")
                                viewModel.authRepository.authEvents.tryEmit(false)
                                super.handleBack()
                            })
                        }
                    }
                }
            }
        }

        // The icon on the password field follows the biometrics-enabled flow, converted to
        // LiveData so it is observed with the view lifecycle.
        FingerprintIconHandler.initEditTextIcon(viewLifecycleOwner, binding.reauthenticatePassword, {
            with(viewModel) {
                fingerPrintIconClicked()
            }
        }, biometricsHelper.biometricsEnabled.asLiveData())

        // This runs after the observers are attached, so any state it produces reaches the
        // handlers above.
        with(viewModel) {
            reauthenticateWithStoredCredentials()
        }
    }

    override fun handleBack() {
        // The password is cleared and false emitted before closing, so listeners learn the
        // reauthentication was abandoned.
        viewModel.password.update("")
        viewModel.authRepository.authEvents.tryEmit(false)
        super.handleBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        // True is returned for every item, so any other menu selection is consumed without action.
        return true
    }

    @Composable
    override fun Content() {
        // The inflated XML layout is hosted inside the Compose content.
        LegacyView(binding.root)
    }

    override val toolbarTitle: String
        get() = getString(R.string.reauthenticate_title)

    override val toolbar: Toolbar
        get() = binding.reauthenticateToolbar

    companion object
}
