/*
 * Hosts the first reset-password step: it draws ResetPasswordStep1View with its toolbar and
 * listens for a code from the OTP view model keyed "reset_password_step_1". When a result arrives,
 * the code goes to the step view model and the OTP result is then cleared so it is handled only
 * once. Secure-window mode is switched off in onResume and back on in onHide.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import obfuscated.OtpResult
import obfuscated.OtpResultViewModel as OtpViewModel
import obfuscated.ScreenLifecycleOwner as ScreenHost
import obfuscated.ScreenState

class ResetPasswordStep1Screen(arguments: Bundle) :
    BaseScreen(arguments) {

    private val viewModel by viewModels<ResetPasswordStep1ViewModel>()
    private val otpViewModel by viewModels<OtpViewModel>("reset_password_step_1")

    /**
     * Back navigation is refused, so leaving this step takes another route than the back action.
     */
    override fun isBackNavigable() =
        false

    /**
     * Leaving this screen hides the keyboard and turns secure-window mode back on, which onResume
     * switched off.
     */
    override fun onHide() {
        finishActivity()
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        tracking.trackViewEventWithParams(listOf("Login", "Passwort zurücksetzen Schritt 1"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenHost,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        // The observer is registered against the screen state's lifecycle owner, so result
        // delivery follows that lifecycle.
        otpViewModel.result.observeWithLifecycle(screenState.lifecycleOwner, ::handleConfirmationCodeResult)
    }

    private fun handleConfirmationCodeResult(result: OtpResult?) {
        // Null results, including the value left after clearResult, are ignored by the safe call.
        result?.run {
            viewModel.goToNextStep(code)
            otpViewModel.clearResult()
        }
    }

    @Composable
    override fun Content() {
        ResetPasswordStep1View(viewModel)
    }

    @Composable
    override fun TopBarView() {
        ResetPasswordStep1Toolbar()
    }
}
