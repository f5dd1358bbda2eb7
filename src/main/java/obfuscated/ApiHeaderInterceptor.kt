/*
 * Adds identification and tracing headers to each outgoing HTTP request before passing it down the
 * chain. The API key, device vendor and model are set with header(), which replaces any value the
 * caller gave. Trace and span ids are created fresh for every call.
 */
package obfuscated

import android.os.Build

import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import javax.inject.Inject
import javax.inject.Singleton as AppScope
import okhttp3.Headers as RequestHeaders
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain as InterceptorChain
import okhttp3.Request as ApiRequest
import okhttp3.Response as ApiResponse

@Repository
@AppScope
class ApiHeaderInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: InterceptorChain): ApiResponse {
        val originalRequest: ApiRequest = chain.request()
        val requestBuilder: ApiRequest.Builder = originalRequest.newBuilder()

        requestBuilder.header("X-API-Key", ConfigProvider.getConfig().apiKey)
        val headers: RequestHeaders = originalRequest.headers
        // A User-Agent already on the request is kept, and only a missing one is filled in.
        if (headers.values("User-Agent").isEmpty()) {
            requestBuilder.header("User-Agent", HttpHeaderUtil.buildUserAgent())
        }
        requestBuilder.header("X-App-Device-Vendor", Build.MANUFACTURER)

        // A conversation id already on the request is kept, so only requests without one get a new
        // UUID.
        if (headers.values("X-B3-ConversationId").isEmpty()) {
            requestBuilder.addHeader("X-B3-ConversationId", HttpHeaderUtil.generateUuid())
        }
        // addHeader appends, so a trace or span id already on the request stays next to the new
        // one.
        requestBuilder.addHeader("X-B3-TraceId", HttpHeaderUtil.generateUuid())
        requestBuilder.addHeader("X-B3-SpanId", HttpHeaderUtil.generateRandomSpanId())
        requestBuilder.header("X-App-Device", Build.MODEL)

        return chain.proceed(requestBuilder.build())
    }
}
