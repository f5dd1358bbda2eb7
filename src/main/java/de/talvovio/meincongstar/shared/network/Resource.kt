package de.talvovio.meincongstar.shared.network

import retrofit2.Response
import retrofit2.adapter.rxjava.Result

/**
 * The outcome of one call of the older app's backend: the body of a successful answer, the
 * error of a failed call (an I/O failure or an unsuccessful status), and the HTTP response itself
 * when there was one.
 */
data class Resource<T>(
    val data: T?,
    val error: Throwable?,
    val response: Response<T>?,
    /** The answer is an older one from the HTTP cache, because loading a fresh one failed. */
    val isRefreshFailed: Boolean = false
) {

    /** The call got a successful answer. */
    val isSuccess: Boolean
        get() = response?.isSuccessful == true
    companion object {

        /**
         * An unsuccessful status becomes a [MarsHttpError] with its code, so callers can tell it
         * from a successful answer with an empty body.
         */
        @JvmStatic
        fun <T> fromResult(result: Result<T>): Resource<T> {
            if (result.isError) return Resource(null, result.error(), null)
            val response = result.response()!!
            return if (response.isSuccessful) Resource(response.body(), null, response)
            else Resource(null, MarsHttpError(response.code(), response.message()), response)
        }
    }
}

/**
 * An answer of the older app's backend with an unsuccessful HTTP status.
 */
class MarsHttpError(val code: Int, message: String?) : Exception("HTTP $code $message")
