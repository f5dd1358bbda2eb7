package de.talvovio.meincongstar.features.biometrics

import android.content.Context
import android.os.CancellationSignal
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import androidx.annotation.StringRes
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.penny.R
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscated.AppLogger
import obfuscated.Repository
import obfuscated.StoredCredential
import rx.Emitter
import rx.Observable

/**
 * Biometric login: the password is kept encrypted with a key of the Android key store that only
 * a successful biometric check unlocks (see [CryptoUtil]); the ciphertext and its IV are stored in
 * the [SystemDataStore] with the user name of the login they belong to.
 */
@Repository
@Singleton
class BiometricsHelper @Inject constructor(
    val context: Context,
    val systemDataStore: SystemDataStore,
    private val cryptoUtil: CryptoUtil,
    private val foregroundActivityProvider: ForegroundActivityProvider,
    private val notificationBarController: NotificationBarController,
) {
    /**
     * Where a password is offered for biometric login.
     */
    enum class SavePasswordCallSite {
        LOGIN,
        PASSWORD_CHANGE,
        RE_AUTHENTICATION,
        REVOKE_BIOMETRICS,
    }

    /**
     * Biometric login is set up: an encrypted password is stored.
     */
    val biometricsEnabled: Flow<Boolean> = systemDataStore.encryptedPassword.map(EncryptedPasswordCheck)

    /**
     * Biometric login can be used: it is set up and the device can check a biometric now.
     */
    fun availability(): Flow<Boolean> = biometricsEnabled.map { it && canAuthenticate() }

    private fun canAuthenticate() =
        BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Offers the user to keep [password] for biometric login: the biometric prompt asks, and its
     * success encrypts and stores the password. A password change only renews a password that is
     * stored already. Returns whether the password is stored.
     */
    suspend fun saveCredentials(password: String, call: SavePasswordCallSite): Boolean {
        if (!canAuthenticate()) return false
        if (call == SavePasswordCallSite.PASSWORD_CHANGE && systemDataStore.encryptedPassword.value.isNullOrEmpty()) {
            return false
        }
        val activity = foregroundActivityProvider.shownActivity ?: return false
        val cipher = try {
            encryptionCipher()
        } catch (e: GeneralSecurityException) {
            AppLogger.error(e, "No cipher to encrypt the password")
            return false
        }
        val userName = systemDataStore.signedInUserName.value ?: systemDataStore.getUserName()
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val prompt = BiometricPrompt(
                    activity,
                    PasswordEncryptionCallback(call, this@BiometricsHelper, password, continuation)
                )
                val signal = CancellationSignal()
                signal.setOnCancelListener { prompt.cancelAuthentication() }
                continuation.invokeOnCancellation(PromptSavingCanceller(signal))
                prompt.authenticate(
                    promptInfo(R.string.biometrics_prompt_save_title, R.string.biometrics_prompt_save_subtitle),
                    BiometricPrompt.CryptoObject(cipher)
                )
            }
        }.also { stored -> if (stored) systemDataStore.biometricUserName.value = userName }
    }

    /**
     * A key made before the user enrolled new biometrics is invalid; a new one replaces it.
     */
    private fun encryptionCipher(): Cipher = try {
        cryptoUtil.getCipher(Cipher.ENCRYPT_MODE, null)
    } catch (e: KeyPermanentlyInvalidatedException) {
        cryptoUtil.resetKey()
        cryptoUtil.getCipher(Cipher.ENCRYPT_MODE, null)
    }

    /**
     * Asks for a biometric check and decrypts the stored password with it. Null when no password
     * is stored, the user cancels, or the password can't be decrypted any more (then it is
     * dropped). The prompt opens over [askingActivity], by default over the activity shown.
     */
    suspend fun loadStoredCredential(askingActivity: FragmentActivity? = null): StoredCredential? {
        val encryptedPassword = systemDataStore.encryptedPassword.value
        val iv = systemDataStore.encryptionIv.value
        if (encryptedPassword.isNullOrEmpty() || iv.isNullOrEmpty()) return null
        val activity = askingActivity ?: foregroundActivityProvider.shownActivity ?: return null
        val cipher = try {
            cryptoUtil.getCipher(Cipher.DECRYPT_MODE, IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)))
        } catch (e: GeneralSecurityException) {
            AppLogger.error(e, "The stored password can't be decrypted any more")
            clearStoredPassword()
            return null
        }
        val unlockedCipher = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Cipher?> { continuation ->
                val prompt = BiometricPrompt(activity, object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        if (continuation.isActive) continuation.resume(result.cryptoObject?.cipher)
                    }
                })
                val signal = CancellationSignal()
                signal.setOnCancelListener { prompt.cancelAuthentication() }
                continuation.invokeOnCancellation(CancellationSignalCanceller(signal))
                prompt.authenticate(
                    promptInfo(R.string.biometrics_prompt_login_title, null),
                    BiometricPrompt.CryptoObject(cipher)
                )
            }
        } ?: return null
        return try {
            val password = String(unlockedCipher.doFinal(Base64.decode(encryptedPassword, Base64.DEFAULT)))
            StoredCredential(systemDataStore.biometricUserName.value ?: systemDataStore.getUserName(), password, LoginType.BIOMETRICS, autoLogin = true)
        } catch (e: GeneralSecurityException) {
            AppLogger.error(e, "The stored password can't be decrypted any more")
            clearStoredPassword()
            null
        }
    }

    /**
     * Drops the stored password, which ends biometric login.
     */
    fun clearStoredPassword() {
        systemDataStore.encryptedPassword.value = null
        systemDataStore.encryptionIv.value = null
        systemDataStore.biometricUserName.value = null
    }

    /**
     * For the older screens' Rx code: whether biometric login is set up, as it changes.
     */
    fun biometricsEnabled(): Observable<Boolean> = Observable.create({ emitter ->
        val collecting = CoroutineScope(Dispatchers.Main).launch { biometricsEnabled.collect { emitter.onNext(it) } }
        emitter.setCancellation { collecting.cancel() }
    }, Emitter.BackpressureMode.LATEST)

    /**
     * For the older screens' Rx code: the stored password after a biometric check, nothing when
     * none is stored or the check fails.
     */
    fun authenticate(owner: LifecycleOwner): Observable<String> = Observable.create({ emitter ->
        val loading = owner.lifecycleScope.launch {
            loadStoredCredential()?.let { emitter.onNext(it.password) }
            emitter.onCompleted()
        }
        emitter.setCancellation { loading.cancel() }
    }, Emitter.BackpressureMode.LATEST)

    /**
     * Shows a failed biometric check in the notification bar; the user's own cancel is no error.
     */
    fun showError(errorCode: Int, errString: CharSequence) {
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) return
        notificationBarController.showErrorMessage(errString.toString(), null)
    }

    private fun promptInfo(@StringRes title: Int, @StringRes subtitle: Int?): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(title))
            .apply { subtitle?.let { setSubtitle(context.getString(it)) } }
            .setNegativeButtonText(context.getString(R.string.biometrics_prompt_negative_button))
            .build()
}
