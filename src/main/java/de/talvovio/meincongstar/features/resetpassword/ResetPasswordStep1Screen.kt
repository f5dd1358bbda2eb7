package de.talvovio.meincongstar.features.resetpassword

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.trackScreen
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import obfuscated.Inject
import obfuscated.OtpResult
import obfuscated.OtpViewModel
import obfuscated.ScreenHost
import obfuscated.ScreenState
import obfuscated.ScreenViewModelFactory

class ResetPasswordStep1Screen(arguments: Bundle) :
    BaseScreen(arguments) {

    @Inject
    lateinit var viewModelFactory: ScreenViewModelFactory

    private val viewModel by viewModel<ResetPasswordStep1ViewModel>()
    private val otpViewModel by viewModel<OtpViewModel>("reset_password_step_1")

    override fun isBackNavigable() =
        false

    /**
     * Leaving this screen ends the activity and turns secure-window mode back on, which onResume
     * switched off.
     */
    override fun onHide() {
        finishActivity()
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        tracking.trackScreen(listOf("Login", "Passwort zurücksetzen Schritt 1"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenHost,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        otpViewModel.result.observeWithLifecycle(screenState.lifecycle, ::handleConfirmationCodeResult)
    }

    private fun handleConfirmationCodeResult(result: OtpResult?) {
        // A null result means no code yet. After forwarding, the result is cleared so the same
        // code does not advance the flow a second time.
        result?.run {
            viewModel.goToNextStep(smsCode)
            otpViewModel.clearResult()
        }
    }

    @Composable
    override fun ContentView() {
        ResetPasswordStep1View(viewModel)
    }

    @Composable
    override fun TopBarView() {
        ResetPasswordStep1Toolbar()
    }
}
