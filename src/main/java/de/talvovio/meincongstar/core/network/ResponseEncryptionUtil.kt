/*
 * Rebuilds OkHttp responses with bodies encrypted or decrypted by the injected crypto helper,
 * marking encrypted ones with "X-App-Encrypted: true" and resetting Content-Length to the new
 * size. decryptResponse accepts only responses carrying that header and strips it; encryptResponse
 * adds it. A failure while handling a body in either method sets a shared flag, after which
 * encryptResponse throws at once; decryptResponse ignores the flag.
 */
package de.talvovio.meincongstar.core.network

import java.util.concurrent.atomic.AtomicBoolean
import obfuscated.PinningTrustManager
import obfuscated.Repository
import javax.inject.Inject as XU
import javax.inject.Singleton as kF0
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Utility class for encrypting and decrypting responses.
 */
@Repository
@kF0
class ResponseEncryptionUtil @XU constructor(
    private val cryptoUtil: PinningTrustManager
) {
    /**
     * Indicates whether the device supports encryption.
     */
    val deviceSupportsEncryption by lazy { cryptoUtil.shouldUseEncryption() }

    /**
     * Set once encrypting or decrypting a response has failed.
     * Afterwards encryptResponse refuses to run.
     */
    private val encryptionFailed = AtomicBoolean(false)

    fun decryptResponse(response: Response): Response {
        // Checked before the try block, so a missing header throws without setting the failure
        // flag.
        if (response.header("X-App-Encrypted") != "true")
            throw IllegalStateException("Trying to decrypt a response that has not been encrypted!")

        try {
            val originalBody = checkNotNull(response.body)

            // Reads the whole body into memory and consumes it, which is why the response is
            // rebuilt with a new body.
            val encryptedBodyBytes = originalBody.bytes()
            val decryptedBody = cryptoUtil.decrypt(encryptedBodyBytes)
            val newBody = ResponseBody.create(originalBody.contentType(), decryptedBody)

            return response.newBuilder().apply {
                body(newBody)
                removeHeader("Content-Length")
                // The decrypted length differs from the encrypted one, so the old length would no
                // longer match.
                header("Content-Length", newBody.contentLength().toString())
                removeHeader("X-App-Encrypted")
            }.build()
        } catch (e: Exception) {
            encryptionFailed.set(true)
            throw e
        }
    }

    fun encryptResponse(response: Response): Response {
        // check encryption state
        if (encryptionFailed.get())
            throw IllegalStateException("This function should not be called without calling shouldUseEncryption() first")

        try {
            val originalBody = checkNotNull(response.body)

            val originalBodyBytes = originalBody.bytes()
            val encryptedBody = cryptoUtil.encrypt(originalBodyBytes)
            val newBody = ResponseBody.create(originalBody.contentType(), encryptedBody)

            return response.newBuilder().apply {
                body(newBody)
                removeHeader("Content-Length")
                header("Content-Length", newBody.contentLength().toString())
                header("X-App-Encrypted", "true")
            }.build()
        } catch (e: Exception) {
            // Rethrown after recording, so callers still see the original exception.
            encryptionFailed.set(true)
            throw e
        }
    }
}
