/*
 * The key is looked up or created once per instance, on the first call to any of the three
 * methods, and a failure is kept as null for the rest of that instance's life rather than retried.
 * Callers check shouldUseEncryption first, because encrypt and decrypt stop with an
 * IllegalStateException when there is no key. Data that encrypt returns is exactly what decrypt
 * expects: a 12-byte initialisation vector, then the cipher text with its tag.
 */
package obfuscated

import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

/**
 * Encrypts and decrypts cached response bodies with an AES key kept in the Android key store.
 * A device whose key store cannot hold the key does not use encryption.
 */
class PinningTrustManager {

    /**
     * Reuses the key already stored under the alias and generates one inside the key store only
     * when none exists.
     */
    private val key: SecretKey? by lazy {
        try {
            // The Android key store must be loaded, with a null parameter, before it can be
            // queried.
            val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as SecretKey?) ?: KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
                .apply {
                    // The key is limited to GCM without padding, so it works only with
                    // TRANSFORMATION.
                    init(
                        KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build()
                    )
                }
                .generateKey()
        } catch (e: Exception) {
            // Any failure, whether in lookup or in generation, ends here.
            AppLogger.w(e, "No key for response encryption, cached responses stay unencrypted")
            null
        }
    }

    fun shouldUseEncryption(): Boolean = key != null

    /** The initialisation vector, then the cipher text. */
    fun encrypt(plain: ByteArray): ByteArray {
        // No vector is passed, so the cipher picks a fresh one, and cipher.iv reads it back to put
        // in front.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, checkNotNull(key)) }
        return cipher.iv + cipher.doFinal(plain)
    }

    fun decrypt(encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            // The tag is 128 bits. For a 100-byte input, bytes 0 to 11 are the vector and the
            // other 88 are the cipher text and tag, which give 72 plain bytes.
            init(Cipher.DECRYPT_MODE, checkNotNull(key), GCMParameterSpec(128, encrypted, 0, IV_LENGTH))
        }
        // doFinal checks the tag and throws when the data was altered or cut short.
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.size - IV_LENGTH)
    }

    private companion object {
        const val KEY_STORE = "AndroidKeyStore"
        const val KEY_ALIAS = "ResponseEncryptionKey"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_LENGTH = 12
    }
}
