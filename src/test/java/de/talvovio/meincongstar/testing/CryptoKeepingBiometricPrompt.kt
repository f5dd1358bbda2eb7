package de.talvovio.meincongstar.testing

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's biometric prompt, handing back the crypto object it was asked to unlock, as the
 * phone does (Robolectric's own answers a successful check without it).
 */
@Implements(BiometricPrompt::class)
class CryptoKeepingBiometricPrompt : ShadowBiometricPrompt() {

    @Implementation
    override fun authenticate(
        crypto: BiometricPrompt.CryptoObject,
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) = super.authenticate(crypto, cancel, executor, object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            ReflectionHelpers.setField(result, "mCryptoObject", crypto)
            callback.onAuthenticationSucceeded(result)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = callback.onAuthenticationError(errorCode, errString)

        override fun onAuthenticationFailed() = callback.onAuthenticationFailed()
    })
}

/** Waits for the phone's biometric prompt and lays the enrolled finger on it. */
fun passBiometricCheck() =
    awaitCondition { runCatching { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }.isSuccess }
