/*
 * Bridges BiometricPrompt results into a suspended coroutine. The coroutine resumes with true once
 * the password is encrypted and stored, and with false on an error or an encryption failure.
 * Single failed attempts are not overridden, so they leave the prompt open without resuming.
 */
package de.talvovio.meincongstar.features.biometrics

import android.util.Base64

import androidx.biometric.BiometricPrompt

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import obfuscated.AppLogger

class PasswordEncryptionCallback(
    private val site: BiometricsHelper.SavePasswordCallSite,
    private val biometricsHelper: BiometricsHelper,
    private val password: String,
    private val continuation: CancellableContinuation<Boolean>,
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // The revoke flow reports every error, while other flows stay silent on codes 7 and 9.
        when (site) {
            BiometricsHelper.SavePasswordCallSite.REVOKE_BIOMETRICS -> biometricsHelper.showError(errorCode, errString)
            else -> {
                if (errorCode != 9 && errorCode != 7) { // 7 and 9 are the lockout errors
                    biometricsHelper.showError(errorCode, errString)
                }
            }
        }
        // Resuming twice or after cancellation would throw, hence the isActive guard.
        if (continuation.isActive) continuation.resume(false)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        try {
            // This cipher was authorized by the prompt, and any null here is caught below and
            // yields false.
            val cipher = result.cryptoObject!!.cipher!!
            val encryptedPassword = Base64.encodeToString(cipher.doFinal(password.toByteArray()), Base64.DEFAULT)
            biometricsHelper.systemDataStore.encryptedPassword.value = encryptedPassword
            val iv = Base64.encodeToString(cipher.iv, Base64.DEFAULT)
            // The ciphertext and IV are both kept as Base64, because decryption needs this exact
            // IV.
            biometricsHelper.systemDataStore.encryptionIv.value = iv
            if (continuation.isActive) continuation.resume(true)
        } catch (e: Exception) {
            AppLogger.error(e, "failed to encrypt password after login")
            if (continuation.isActive) continuation.resume(false)
        }
    }

}
