/*
 * Turns a Retrofit Result into the response body for the address check stream. Any failure is
 * thrown, and the subscriber's error handler receives it.
 */
package de.talvovio.meincongstar.features.addresscheck

import de.talvovio.meincongstar.features.addresscheck.mars.AddressCheckResponse
import retrofit2.adapter.rxjava.Result
import rx.functions.Func1

internal class ResponseExtractor :
    Func1<Result<AddressCheckResponse>, AddressCheckResponse> {

    companion object {

        /**
         * The extractor has no state, so one shared instance serves every request.
         */
        val EXTRACTOR: ResponseExtractor = ResponseExtractor()
    }

    override fun call(result: Result<AddressCheckResponse>): AddressCheckResponse {
        if (result.isError) {
            // isError means a transport failure, so the Throwable wrapped in the Result is
            // rethrown unchanged.
            throw result.error()!!
        } else if (!result.response()!!.isSuccessful) {
            throw Throwable("Failed to get address proposals from mars.")
        } else {
            // A successful response with no body gives a default AddressCheckResponse instead of
            // null.
            return result.response()!!.body()
                ?: AddressCheckResponse()
        }
    }
}
