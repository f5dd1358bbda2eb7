package obfuscated

import de.talvovio.meincongstar.core.network.ResponseEncryptionUtil
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor that encrypts response bodies before they reach the HTTP cache, so cached
 * data is stored encrypted; ResponseDecryptingInterceptor decrypts them for the caller. Devices
 * without encryption support get the bodies unchanged.
 */
class ResponseEncryptingInterceptor @Inject constructor(
    private val responseEncryptionUtil: ResponseEncryptionUtil,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.body == null || !responseEncryptionUtil.deviceSupportsEncryption) return response
        // A copy of the body stays at hand, since a failed encryption may already have read it.
        val plainBody = response.peekBody(Long.MAX_VALUE)
        return try {
            responseEncryptionUtil.encryptResponse(response)
        } catch (e: Exception) {
            AppLogger.e(e, "Response encryption failed, the response is passed on unencrypted")
            response.newBuilder().body(plainBody).build()
        }
    }
}
