package de.talvovio.meincongstar.shared.network

import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.adapter.rxjava.Result
import timber.log.Timber

/**
 * Reads the backend's standard error body (errorCode, errorText, errorReason) of a failed call.
 */
object StandardErrors {

    /**
     * The error of the failed [result] as a [MarsError], with the HTTP status; null when the call
     * has no error body or the body is no standard error.
     */
    @JvmStatic
    fun <T> extract(result: Result<T>, errorConverter: Converter<ResponseBody, StandardErrorResponse>): MarsError? {
        val response = result.response() ?: return null
        val errorBody = response.errorBody() ?: return null
        return try {
            errorConverter.convert(errorBody)?.let {
                MarsError(it.errorText, it.errorCode, it.errorReason, response.code())
            }
        } catch (e: Exception) {
            Timber.w(e, "Could not read the error body of a failed call")
            null
        }
    }
}
