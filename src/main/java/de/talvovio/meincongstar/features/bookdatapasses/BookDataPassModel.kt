/*
 * Wraps two MarsService calls, one that books a data pass and one that lists the bookable passes,
 * as Observables built by MarsResponseHandler. Both calls send the stored customer and contract
 * ids first, then give a mapping lambda that throws the extracted StandardErrors value when the
 * HTTP response is not successful. On a successful booking it also tells ProposeRatingModel that a
 * purchase was completed.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Context
import de.talvovio.meincongstar.prompts.rating.ProposeRatingModel
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassRequest
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassResponse
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.shared.network.StandardErrors
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.adapter.rxjava.Result
import rx.Observable
import javax.inject.Inject

class BookDataPassModel @Inject constructor(
    private val marsService: MarsService,
    private val errorConverter: Converter<ResponseBody, StandardErrorResponse>,
    private val systemDataStore: SystemDataStore,
    private val proposeRatingModel: ProposeRatingModel
) {
    /**
     * Books a data pass. Reuses the response object from [BookDataPassModel.loadBookableDataPasses]
     */
    @Throws(MarsError::class, Throwable::class)
    fun bookDataPass(context: Context, dataPass: DataPass): Observable<Boolean> {
        // customerId goes in as the subscriber identifier and contractId as the auth token, in the
        // same order that loadBookableDataPasses uses.
        val subscriberIdentifier: String = systemDataStore.customerId
        val authToken: String = systemDataStore.contractId

        // The lambda runs on the Result that MarsResponseHandler delivers, and its return value is
        // what the Observable emits.
        return MarsResponseHandler.handle(marsService.bookDataPass(
            subscriberIdentifier,
            authToken,
            BookDataPassRequest(dataPass.id)
        ), context, { result: Result<BookDataPassResponse> ->
            if (!result.response()!!.isSuccessful) {
                // If no standard error can be extracted from the body, this falls back to a
                // generic UnknownError, so a failed response never maps to a value.
                throw StandardErrors.extract(result, errorConverter) ?: UnknownError()
            } else {

                // success
                var purchaseSuccessful = true

                // call rating as soon as a pass was booked
                proposeRatingModel.onPurchaseCompleted()
                // This branch only ever returns true, so a failed booking reaches subscribers as a
                // thrown error rather than as false.
                purchaseSuccessful
            }
        })
    }

    /**
     * Loads the bookable data passes from the mars API
     */
    @Throws(MarsError::class, Throwable::class)
    fun loadBookableDataPasses(context: Context): Observable<List<DataPass>> {
        val subscriberIdentifier: String = systemDataStore.customerId
        val authToken: String = systemDataStore.contractId

        return MarsResponseHandler.handle(marsService.getBookableDataPasses(
            subscriberIdentifier,
            authToken,
            null
        ), context, { result: Result<List<DataPass>> ->
            if (!result.response()!!.isSuccessful) {
                throw StandardErrors.extract(result, errorConverter) ?: UnknownError()
            } else {
                // A successful response with a null body becomes an empty list, which callers
                // treat as "nothing bookable".
                val bookableDataPasses = result.response()!!.body()
                bookableDataPasses ?: emptyList()
            }
        })
    }
}
