package obfuscated

import java.time.Clock
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.CacheControl as CacheControlHeader
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain as InterceptorChain
import okhttp3.Response as HttpResponse

class CacheControlInterceptor @Inject constructor(private val clock: Clock) : Interceptor {

    override fun intercept(chain: InterceptorChain): HttpResponse {
        val request = chain.request()
        var response = chain.proceed(request)
        val path = request.url.encodedPath
        // Patterns are tried in list order, and the loop stops at the first match, so a response
        // is rewritten at most once. The ".*" prefix matches any path that ends with the pattern:
        // "/api/contracts/42" matches "/contracts/\\d+".
        for (urlPattern in cacheablePaths) {
            if (".*${urlPattern}".toRegex().matches(path)) {
                try {
                    // HTTP dates use the RFC 1123 format.
                    val currentDate = ZonedDateTime.now(clock).format(DateTimeFormatter.RFC_1123_DATE_TIME)

                    response = response.newBuilder().apply {
                        header("Date", currentDate)
                        header("Last-Modified", currentDate)
                        removeHeader("Pragma")
                        removeHeader("Expires")

                        // Inside apply, response still refers to the original response because the
                        // reassignment happens only after build, so this reads the server's own
                        // Cache-Control.
                        val cacheControlValue = response.header("Cache-Control")
                        val maxAgeValue = HeaderDirectives.directiveValue("max-age", cacheControlValue)
                        // If max-age is missing or empty, the whole Cache-Control header is
                        // replaced by max-age of Int.MAX_VALUE seconds. An existing max-age leaves
                        // the header as it is.
                        if (maxAgeValue.isNullOrEmpty()) {
                            val newCacheControlValue =
                                CacheControlHeader.Builder()
                                    .maxAge(
                                        Int.MAX_VALUE,
                                        TimeUnit.SECONDS
                                    )
                                    .build()
                            val newCacheControlValueString = newCacheControlValue.toString()
                            header("Cache-Control", newCacheControlValueString)
                        }
                    }.build()
                } catch (ex: Exception) {
                    // The reassignment never happened, so the unmodified response is returned.
                    AppLogger.error(ex, "Unable to set CacheControl header as required!")
                }

                break
            }
        }
        return response
    }

    private val cacheablePaths =
        listOf(
            "/contracts/\\d+",
            "/customers/\\d+",
            "/dataconsumption",
            "/message-board/messages",
            "/contracts",
            "/winback",
            "/bills"
        )

}
