package obfuscated

import de.talvovio.meincongstar.core.network.mars.topup.TopUpCashCodeResponse
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.network.mars.topup.TopUpStatusResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The prepaid top-up of a contract at the backend: whether it may be topped up by direct debit,
 * a top-up by direct debit and one with a voucher's cash code.
 */
interface TopUpApi {

    @GET("customers/{customerId}/contracts/{contractId}/top-up/status")
    suspend fun topUpStatus(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): TopUpStatusResponse

    @POST("customers/{customerId}/contracts/{contractId}/top-up")
    suspend fun topUp(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("X-B3-ConversationId") conversationId: String,
        @Body request: TopUpRequest,
    )

    @POST("customers/{customerId}/contracts/{contractId}/top-up")
    suspend fun topUpCashCode(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("X-B3-ConversationId") conversationId: String,
        @Body request: TopUpRequest,
    ): TopUpCashCodeResponse
}
