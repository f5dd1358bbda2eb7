package obfuscated

import okhttp3.Request
import okio.Buffer

/**
 * Identifies a request for coalescing: two requests with the same method, URL, headers and body
 * are the same request, so one network call answers both.
 */
data class RequestKey(
    val httpMethod: String,
    val uri: String,
    val headers: List<Pair<String, String>>,
    val body: String?,
) {
    companion object {
        fun of(request: Request) = RequestKey(
            httpMethod = request.method,
            uri = request.url.toString(),
            headers = request.headers.toList(),
            body = request.body?.let { body -> Buffer().also { body.writeTo(it) }.readUtf8() },
        )
    }
}
