package obfuscated

import de.talvovio.meincongstar.core.network.mars.messageboard.MessageBoardMessageDetailDto
import de.talvovio.meincongstar.core.network.mars.messageboard.MessageBoardMessageDto
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The message board of a contract at the backend: its promotions (messages) and the detail of
 * one of them.
 */
interface MessageBoardApi {

    @GET("customers/{customerId}/contracts/{contractId}/message-board/messages")
    suspend fun getMessages(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String,
    ): List<MessageBoardMessageDto>

    @GET("customers/{customerId}/contracts/{contractId}/message-board/messages/{messageDetailId}")
    suspend fun getMessageDetail(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("messageDetailId") messageDetailId: String,
    ): MessageBoardMessageDetailDto
}
