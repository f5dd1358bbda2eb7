/*
 * Keeps one AES key in the Android Keystore and builds AES/CBC/PKCS7Padding ciphers from it. The
 * keystore is loaded lazily on first use. getCipher creates the key when it is missing or
 * unrecoverable, and resetKey replaces it outright.
 */
package de.talvovio.meincongstar.features.biometrics

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.UnrecoverableKeyException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

import obfuscated.AppLogger
import obfuscated.Repository

@Repository
@Singleton
class CryptoUtil @Inject constructor() {

    private val keyStore = lazy {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    }

    fun resetKey() {
        try {
            keyStore.value.deleteEntry(DEFAULT_KEY_NAME)
        } catch (exception: KeyStoreException) {
            AppLogger.error(exception, "Key is not present and couldn't be deleted")
        }

        // Runs even when deletion failed, so a reset still tries to generate a new key.
        createKey()
    }

    fun getCipher(mode: Int, vector: IvParameterSpec?): Cipher {
        val key = try {
            keyStore.value.getKey(DEFAULT_KEY_NAME, null)
        } catch (e: UnrecoverableKeyException) {
            keyStore.value.deleteEntry(DEFAULT_KEY_NAME)
            AppLogger.error(e, "Key is unrecoverable. We deleted it and have to create a new one!")
            null
        }

        // Null means the key was missing or was just deleted as unrecoverable. In either case a
        // fresh key is generated here and read back on the next line for init.
        if (key == null) createKey()
        return Cipher.getInstance("$KEY_ALGORITHM/$BLOCK_MODE/$PADDING").apply {
            // A null vector in encrypt mode lets the cipher generate its own IV. Decrypt mode
            // needs the IV that was used when encrypting.
            init(mode, key ?: keyStore.value.getKey(DEFAULT_KEY_NAME, null), vector)
        }
    }

    fun createKey() {
        KeyGenerator.getInstance(KEY_ALGORITHM, "AndroidKeyStore").apply {
            // User authentication is required for this key, so ciphers built from it only work
            // after the user authenticates, for example through a biometric prompt.
            val keySpec = KeyGenParameterSpec.Builder(
                DEFAULT_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT + KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(PADDING)
                .setUserAuthenticationRequired(true)

            init(keySpec.build())
            generateKey()
        }
    }

    companion object {
        private const val DEFAULT_KEY_NAME = "TalvovioFingerprintKey"
        private const val KEY_ALGORITHM = "AES"
        private const val BLOCK_MODE = "CBC"
        private const val PADDING = "PKCS7Padding"
    }
}
