/*
 * OkHttp interceptor that asks for gzip on every request, then decrypts responses flagged by the
 * X-App-Encrypted header, then decompresses gzipped bodies. Decryption runs before the
 * Content-Encoding check, so that check reads the headers of the response returned by
 * decryptResponse. If decryption fails, the cache is cleared through WipeDataModel and the
 * exception is rethrown, so the call fails instead of returning the encrypted body.
 */
package obfuscated

import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import de.talvovio.meincongstar.core.network.ResponseEncryptionUtil
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain as InterceptorChain
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody as StreamingResponseBody
import okio.GzipSource
import okio.buffer

private const val HEADER_ACCEPT_ENCODING = "Accept-Encoding"
private const val HEADER_ACCEPT_ENCODING_GZIP = "gzip"
private const val HEADER_CONTENT_ENCODING = "Content-Encoding"
private const val HEADER_APP_ENCRYPTED = "X-App-Encrypted"

class ResponseDecryptingInterceptor @Inject constructor(
    private val responseEncryptionUtil: ResponseEncryptionUtil,
    private val wipeDataModel: WipeDataModel
) : Interceptor {
    override fun intercept(chain: InterceptorChain): Response {
        val originalRequest = chain.request()
        // Changes go onto a builder copy, so the request from the chain is only read.
        val requestBuilder = originalRequest.newBuilder()

        // always ask for gzip; a gzipped response body is decompressed below
        requestBuilder.removeHeader(HEADER_ACCEPT_ENCODING)
        requestBuilder.addHeader(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_GZIP)
        var response = chain.proceed(requestBuilder.build())

        val hasBody = response.body != null
        if (hasBody) {
            // Only the exact string "true" starts decryption. A missing header or any other value
            // passes the response through untouched.
            if (response.header(HEADER_APP_ENCRYPTED) == "true") {
                try {
                    response = responseEncryptionUtil.decryptResponse(response)
                } catch (e: Exception) {
                    AppLogger.e(e, "Response decryption failed even though encryption seemed to be working in general.. clearing cache and throwing")
                    // clear the cached data before rethrowing
                    wipeDataModel.removeCacheEntry(null)

                    // Rethrowing the same exception makes the calling code see the original
                    // decryption failure.
                    throw e
                }
            }
        }

        // Only the body is replaced below, so the rebuilt response keeps its original headers,
        // including this Content-Encoding value.
        if (HEADER_ACCEPT_ENCODING_GZIP == response.header(HEADER_CONTENT_ENCODING)) {
            // When there is no body, the elvis fallback returns the response unchanged.
            response = response.body?.let {
                val contentType = it.contentType()?.toString()
                // the length of the decompressed body is not known upfront
                val fakeLength = -1L

                // wrap the gzipped body in a decompressing source
                response.newBuilder().apply {
                    body(StreamingResponseBody(
                        contentType,

                        fakeLength,

                        GzipSource(it.source()).buffer()
                    ))
                }.build()
            } ?: response
        }

        return response
    }


}
