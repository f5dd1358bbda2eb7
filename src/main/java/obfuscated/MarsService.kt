/*
 * Declares the HTTP endpoints a Retrofit client calls, each as a suspend function whose
 * annotations give the method, relative path and headers. @Path values fill the matching
 * {placeholders}, @Body objects go through the configured converter, and @Header values become
 * request headers, with null values left out. Functions returning a DTO yield the parsed body and
 * throw on a non-2xx status. Those returning Response hand back status and body so the caller
 * checks the code itself. ResponseBody results (imported as ErrorBodyKey) carry raw bytes and must
 * be closed by the caller.
 */
package obfuscated

import de.talvovio.meincongstar.core.network.mars.balance.BalanceDto
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidateIbanRequest
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidatedIbanDto
import de.talvovio.meincongstar.core.network.mars.bills.BillDto
import de.talvovio.meincongstar.core.network.mars.changebankaccount.SetPaymentInformationRequest
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordRequest
import de.talvovio.meincongstar.core.network.mars.consumption.MarsDataConsumptionResponse
import de.talvovio.meincongstar.core.network.mars.contracts.ContractDto
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import de.talvovio.meincongstar.core.network.mars.contracts.LegitimationStatusDto
import de.talvovio.meincongstar.core.network.mars.customer.CustomerDto
import de.talvovio.meincongstar.core.network.mars.esim.ESimDto
import de.talvovio.meincongstar.core.network.mars.options.OptionGroupDto
import de.talvovio.meincongstar.core.network.mars.options.OrderOptionRequest
import de.talvovio.meincongstar.core.network.mars.otp.OtpRequest
import de.talvovio.meincongstar.core.network.mars.otp.OtpVerificationResponse
import de.talvovio.meincongstar.core.network.mars.payment.PayPalAuthorizationStatusResponseDto
import de.talvovio.meincongstar.core.network.mars.payment.PaymentInformationDto
import de.talvovio.meincongstar.core.network.mars.postbox.PostBoxMessageDetailDto
import de.talvovio.meincongstar.core.network.mars.postbox.PostBoxMessageDto
import de.talvovio.meincongstar.core.network.mars.recommend.RecommendationCodeDto
import de.talvovio.meincongstar.core.network.mars.recommend.RecommendationDto
import de.talvovio.meincongstar.core.network.mars.simcard.BookSimCardRequest
import de.talvovio.meincongstar.core.network.mars.simcard.BookSimCardResponseDto
import de.talvovio.meincongstar.core.network.mars.simcard.BookableSimCardDto
import de.talvovio.meincongstar.core.network.mars.simcard.SimCardDto
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import de.talvovio.meincongstar.core.util.mars.GenerateWebTokenRequest
import de.talvovio.meincongstar.core.util.mars.WebTokenDto
import okhttp3.ResponseBody as ErrorBodyKey
import retrofit2.Response as HttpResponse
import retrofit2.http.Body
import retrofit2.http.DELETE as Delete
import retrofit2.http.GET as Get
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST as Post
import retrofit2.http.PUT as Put
import retrofit2.http.Path
import retrofit2.http.Query

interface MarsService {
    /**
     * Posts SIM data to validate for one customer; an error status throws.
     */
    @Post("customers/{customerId}/sim/validate")
    suspend fun validateSim(
        @Path("customerId") customerId: String,
        @Body validateSimRequest: ValidateSimRequest
    ): ValidateSimResponse

    /**
     * Empty POST; Response<Void> carries only the status, so the caller must check isSuccessful.
     */
    @Post("customers/{customerId}/contracts/{id}/activate")
    suspend fun activateContract(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("id") contractId: String
    ): HttpResponse<Void>

    /**
     * Both ids fill the path, e.g. customers/7/contracts/3/sim-cards.
     */
    @Get("customers/{customerId}/contracts/{contractId}/sim-cards")
    suspend fun getSimCards(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): List<SimCardDto>

    /**
     * Takes no customer id; the IBAN travels in the request body.
     */
    @Post("iban/validate")
    suspend fun validateIban(
        @Body request: ValidateIbanRequest
    ): ValidatedIbanDto

    /**
     * Lists the postbox; getPostBoxMessage and getPostBoxAttachment read single entries by
     * messageId.
     */
    @Get("customers/{customerId}/postbox/messages")
    suspend fun getPostBoxMessages(
        @Path("customerId") customerId: String
    ): List<PostBoxMessageDto>

    @Get("customers/{customerId}/postbox/messages/{messageId}")
    suspend fun getPostBoxMessage(
        @Path("customerId") customerId: String,
        @Path("messageId") messageId: String
    ): PostBoxMessageDetailDto

    /**
     * A null Cache-Control or User-Agent is not sent, so a caller can pass e.g. no-cache only to
     * force a fresh read; Response keeps a non-2xx status from throwing.
     */
    @Get("customers/{customerId}/contracts/{contractId}/dataconsumption")
    suspend fun getDataConsumption(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
        @Header("User-Agent") userAgent: String?
    ): HttpResponse<MarsDataConsumptionResponse>

    /**
     * Token abc and type X give .../one-time-authorizations/abc?type=X; Response lets a rejection
     * be read without an exception.
     */
    @Get("customers/{customerId}/one-time-authorizations/{token}")
    suspend fun verifyOneTimeAuthorization(
        @Path("customerId") customerId: String,
        @Path("token") token: String,
        @Query("type") type: String
    ): HttpResponse<OtpVerificationResponse>

    /**
     * Parsed straight into a DTO, so an error status throws.
     */
    @Get("customers/{customerId}/legitimation-status")
    suspend fun getLegitimationStatus(
        @Path("customerId") customerId: String
    ): LegitimationStatusDto

    /**
     * Posts the request body and parses the WebTokenDto from the reply.
     */
    @Post("customers/{customerId}/webtokens/generate")
    suspend fun generateWebToken(
        @Path("customerId") customerId: String,
        @Body request: GenerateWebTokenRequest
    ): WebTokenDto

    /**
     * A non-null cacheControl is forwarded as Cache-Control; null sends none.
     */
    @Get("customers/{customerId}/contracts/{contractId}")
    suspend fun getContract(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?
    ): ContractDto

    /**
     * PUT replaces the payment information; the caller reads success from the returned status.
     */
    @Put("customers/{customerId}/payment-information")
    suspend fun setPaymentInformation(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Body request: SetPaymentInformationRequest
    ): HttpResponse<Unit>

    /**
     * Asks for application/pdf and returns the body unparsed; read the bytes, then close it.
     */
    @Get("customers/{customerId}/postbox/messages/{messageId}/attachments/{attachmentId}")
    @Headers("Accept:application/pdf")
    suspend fun getPostBoxAttachment(
        @Path("customerId") customerId: String,
        @Path("messageId") messageId: String,
        @Path("attachmentId") attachmentId: String
    ): ErrorBodyKey

    /**
     * Lists option groups; orderOption and deleteOption change single options on the same
     * contract.
     */
    @Get("customers/{customerId}/contracts/{contractId}/option-groups")
    suspend fun getOptionGroups(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): List<OptionGroupDto>

    /**
     * Pairs with verifyOneTimeAuthorization, which checks a token under the same path.
     */
    @Post("customers/{customerId}/one-time-authorizations")
    suspend fun createOneTimeAuthorization(
        @Path("customerId") customerId: String,
        @Body request: OtpRequest
    ): HttpResponse<Unit>

    /**
     * Reads, with GET, the same path that setPaymentInformation writes with PUT.
     */
    @Get("customers/{customerId}/payment-information")
    suspend fun getPaymentInformation(
        @Path("customerId") customerId: String
    ): PaymentInformationDto

    /**
     * Empty POST; Response<Void> gives the status only.
     */
    @Post("customers/{customerId}/email/verification/start")
    suspend fun startEmailVerification(
        @Path("customerId") customerId: String
    ): HttpResponse<Void>

    /**
     * Returns summaries; getContract returns the full record for one id.
     */
    @Get("customers/{customerId}/contracts")
    suspend fun getContracts(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?
    ): List<ContractSummaryDto>

    /**
     * The SIM card is addressed by its iccid under the contract.
     */
    @Delete("customers/{customerId}/contracts/{contractId}/sim-cards/{iccid}")
    suspend fun deleteSimCard(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("iccid") iccid: String
    ): HttpResponse<Unit>

    /**
     * Reads the customer record, with an optional Cache-Control header.
     */
    @Get("customers/{customerId}")
    suspend fun getCustomer(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?
    ): CustomerDto

    /**
     * Unlike the other calls taking a conversation id, this one parses a DTO, so a failure status
     * throws.
     */
    @Post("customers/{customerId}/contracts/{contractId}/sim-cards")
    suspend fun bookSimCard(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body body: BookSimCardRequest
    ): BookSimCardResponseDto

    /**
     * Appends /bookables to the sim-cards path used by getSimCards and bookSimCard.
     */
    @Get("customers/{customerId}/contracts/{contractId}/sim-cards/bookables")
    suspend fun getBookableSimCards(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): List<BookableSimCardDto>

    /**
     * Adds an option from the request body; the caller checks the returned status.
     */
    @Post("customers/{customerId}/contracts/{contractId}/options")
    suspend fun orderOption(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body request: OrderOptionRequest
    ): HttpResponse<Unit>

    /**
     * Lists bills; getBillPdf fetches one by billId as PDF.
     */
    @Get("customers/{customerId}/bills")
    suspend fun getBills(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?
    ): List<BillDto>

    /**
     * Takes no parameters and returns the raw body, which the caller must close.
     */
    @Get("privacy-policy")
    suspend fun getPrivacyPolicy(): ErrorBodyKey

    /**
     * Reads recommendation data under the contract's mgm path.
     */
    @Get("customers/{customerId}/contracts/{contractId}/mgm")
    suspend fun getRecommendation(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): RecommendationDto

    /**
     * Removes one option by its instance id; only the status comes back.
     */
    @Delete("customers/{customerId}/contracts/{contractId}/options/{optionInstanceId}")
    suspend fun deleteOption(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("optionInstanceId") optionInstanceId: String
    ): HttpResponse<Unit>

    /**
     * Reads mgm/code for the same contract as getRecommendation.
     */
    @Get("customers/{customerId}/contracts/{contractId}/mgm/code")
    suspend fun getRecommendationCode(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): RecommendationCodeDto

    /**
     * Response<Void> has no body, so success is read from the status code.
     */
    @Put("customers/{customerId}/password")
    suspend fun changePassword(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Body request: ChangePasswordRequest
    ): HttpResponse<Void>

    /**
     * Accept application/pdf returns raw bytes that the caller must close.
     */
    @Get("customers/{customerId}/bills/{billId}")
    @Headers("Accept:application/pdf")
    suspend fun getBillPdf(
        @Path("customerId") customerId: String,
        @Path("billId") billId: String
    ): ErrorBodyKey

    /**
     * The flag goes in the query, e.g. true gives ?eSIMSupported=true.
     */
    @Get("customers/{customerId}/contracts/{contractId}/esim")
    suspend fun getEsim(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Query("eSIMSupported") eSimSupported: Boolean
    ): ESimDto

    /**
     * Response exposes the status and a body that may be null.
     */
    @Get("customers/{customerId}/contracts/{contractId}/balance")
    suspend fun getBalance(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?
    ): HttpResponse<BalanceDto>

    /**
     * POST with no body whose reply is parsed into the status DTO; an error status throws.
     */
    @Post("customers/{customerId}/payments/paypal/authorizations")
    suspend fun getPayPalAuthorizationStatus(
        @Path("customerId") customerId: String
    ): PayPalAuthorizationStatusResponseDto
}
