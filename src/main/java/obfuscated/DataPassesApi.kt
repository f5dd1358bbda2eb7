package obfuscated

import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassRequest
import de.talvovio.meincongstar.shared.database.DataPass
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The data passes of a contract at the backend: the ones it can book, and the booking of one.
 */
interface DataPassesApi {

    @GET("customers/{customerId}/contracts/{contractId}/data-passes/bookables")
    suspend fun getDataPasses(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): List<DataPass>?

    @POST("customers/{customerId}/contracts/{contractId}/data-passes")
    suspend fun bookDataPass(
        @Header("X-B3-ConversationId") conversationId: String?,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body bookDataPassRequest: BookDataPassRequest,
    )
}
