/*
 * Wraps an injected MarsService and implements the same interface, with each method passing its
 * arguments unchanged and in the same order to the delegate and returning whatever the delegate
 * returns. It adds no logic, caching or error handling of its own, so failures come straight from
 * the delegate to the caller. The HTTP verb, path, header and query annotations on each override
 * name the endpoint the call targets, and customer- and contract-scoped calls take those ids as
 * path segments. All calls are suspend functions and must run in a coroutine. The api property
 * returns this instance, so calls through it still reach the delegate.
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
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Singleton scope means one instance, and so one delegate, is shared by every injection point in
 * its component.
 */
@Repository
@Singleton
class ProtectedApiService @Inject constructor(
    private val delegate: MarsService,
) : MarsService {

    /** The service itself, under the name the repositories call it by. */
    val api: MarsService get() = this

    /**
     * Returns the body directly as ValidateSimResponse, so unlike the Response-wrapped calls the
     * status code is not visible to the caller.
     */
    @POST("customers/{customerId}/sim/validate")
    override suspend fun validateSim(
        @Path("customerId") customerId: String,
        @Body validateSimRequest: ValidateSimRequest,
    ): ValidateSimResponse =
        delegate.validateSim(customerId, validateSimRequest)

    /**
     * Response<Void> has no body to read, so success is judged from the status code; id is the
     * contract id in the activate path.
     */
    @POST("customers/{customerId}/contracts/{id}/activate")
    override suspend fun activateContract(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("id") id: String,
    ): Response<Void> =
        delegate.activateContract(conversationId, customerId, id)

    /**
     * Lists the SIM cards of one contract; both ids are path segments, which Retrofit URL-encodes
     * by default.
     */
    @GET("customers/{customerId}/contracts/{contractId}/sim-cards")
    override suspend fun getSimCards(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): List<SimCardDto> =
        delegate.getSimCards(customerId, contractId)

    /**
     * Besides getPrivacyPolicy, this is the only call with no customer id; the IBAN travels in the
     * request body, not the URL.
     */
    @POST("iban/validate")
    override suspend fun validateIban(@Body validateIbanRequest: ValidateIbanRequest): ValidatedIbanDto =
        delegate.validateIban(validateIbanRequest)

    /**
     * Returns the message list; getPostBoxMessage below fetches one entry's detail by its
     * messageId.
     */
    @GET("customers/{customerId}/postbox/messages")
    override suspend fun getPostBoxMessages(@Path("customerId") customerId: String): List<PostBoxMessageDto> =
        delegate.getPostBoxMessages(customerId)

    /**
     * Detail of one message; its attachments come separately through getPostBoxAttachment with the
     * same customer and message ids.
     */
    @GET("customers/{customerId}/postbox/messages/{messageId}")
    override suspend fun getPostBoxMessage(
        @Path("customerId") customerId: String,
        @Path("messageId") messageId: String,
    ): PostBoxMessageDetailDto =
        delegate.getPostBoxMessage(customerId, messageId)

    @GET("customers/{customerId}/contracts/{contractId}/dataconsumption")
    override suspend fun getDataConsumption(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
        @Header("User-Agent") userAgent: String?,
    ): Response<MarsDataConsumptionResponse> =
        delegate.getDataConsumption(customerId, contractId, cacheControl, userAgent)

    /**
     * Checks a one-time authorization token given as a path segment, for the kind named in the
     * type query parameter; the Response wrapper leaves status checks to the caller.
     */
    @GET("customers/{customerId}/one-time-authorizations/{token}")
    override suspend fun verifyOneTimeAuthorization(
        @Path("customerId") customerId: String,
        @Path("token") token: String,
        @Query("type") type: String,
    ): Response<OtpVerificationResponse> = delegate.verifyOneTimeAuthorization(customerId, token, type)

    /**
     * Returns the customer's legitimation status as a decoded body.
     */
    @GET("customers/{customerId}/legitimation-status")
    override suspend fun getLegitimationStatus(@Path("customerId") customerId: String): LegitimationStatusDto =
        delegate.getLegitimationStatus(customerId)

    /**
     * Posts a GenerateWebTokenRequest for the customer and returns the resulting WebTokenDto.
     */
    @POST("customers/{customerId}/webtokens/generate")
    override suspend fun generateWebToken(
        @Path("customerId") customerId: String,
        @Body generateWebTokenRequest: GenerateWebTokenRequest,
    ): WebTokenDto =
        delegate.generateWebToken(customerId, generateWebTokenRequest)

    /**
     * Fetches one contract as a full ContractDto, while getContracts returns summaries;
     * cacheControl is forwarded even when null.
     */
    @GET("customers/{customerId}/contracts/{contractId}")
    override suspend fun getContract(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): ContractDto =
        delegate.getContract(customerId, contractId, cacheControl)

    /**
     * PUT replaces the customer's payment information; the conversation id is a non-null String,
     * so callers must supply one, and Response<Unit> carries no decoded body.
     */
    @PUT("customers/{customerId}/payment-information")
    override suspend fun setPaymentInformation(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Body setPaymentInformationRequest: SetPaymentInformationRequest,
    ): Response<Unit> = delegate.setPaymentInformation(conversationId, customerId, setPaymentInformationRequest)

    /**
     * Asks for the attachment as PDF through the Accept header and returns the raw ResponseBody,
     * which the caller must read and close to release the connection.
     */
    @GET("customers/{customerId}/postbox/messages/{messageId}/attachments/{attachmentId}")
    @Headers("Accept:application/pdf")
    override suspend fun getPostBoxAttachment(
        @Path("customerId") customerId: String,
        @Path("messageId") messageId: String,
        @Path("attachmentId") attachmentId: String,
    ): ResponseBody =
        delegate.getPostBoxAttachment(customerId, messageId, attachmentId)

    /**
     * Lists option groups for a contract; orderOption and deleteOption below add or remove options
     * on the same contract.
     */
    @GET("customers/{customerId}/contracts/{contractId}/option-groups")
    override suspend fun getOptionGroups(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): List<OptionGroupDto> =
        delegate.getOptionGroups(customerId, contractId)

    /**
     * Posts an OtpRequest to the one-time-authorizations collection, whose tokens
     * verifyOneTimeAuthorization checks by GET.
     */
    @POST("customers/{customerId}/one-time-authorizations")
    override suspend fun createOneTimeAuthorization(
        @Path("customerId") customerId: String,
        @Body oneTimeAuthorization: OtpRequest,
    ): Response<Unit> =
        delegate.createOneTimeAuthorization(customerId, oneTimeAuthorization)

    /**
     * Reads the payment information that setPaymentInformation replaces.
     */
    @GET("customers/{customerId}/payment-information")
    override suspend fun getPaymentInformation(@Path("customerId") customerId: String): PaymentInformationDto =
        delegate.getPaymentInformation(customerId)

    /**
     * Starts email verification with no request body; with Response<Void> only the status code
     * reports the outcome.
     */
    @POST("customers/{customerId}/email/verification/start")
    override suspend fun startEmailVerification(@Path("customerId") customerId: String): Response<Void> =
        delegate.startEmailVerification(customerId)

    /**
     * Returns contract summaries for the customer, with the nullable Cache-Control value forwarded
     * unchanged.
     */
    @GET("customers/{customerId}/contracts")
    override suspend fun getContracts(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): List<ContractSummaryDto> =
        delegate.getContracts(customerId, cacheControl)

    /**
     * Deletes one SIM card from a contract, named by its iccid path segment; a conversation id
     * header is required.
     */
    @DELETE("customers/{customerId}/contracts/{contractId}/sim-cards/{iccid}")
    override suspend fun deleteSimCard(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("iccid") iccid: String,
    ): Response<Unit> = delegate.deleteSimCard(conversationId, customerId, contractId, iccid)

    /**
     * Fetches the customer record, with the same nullable Cache-Control handling as the other read
     * calls that take it.
     */
    @GET("customers/{customerId}")
    override suspend fun getCustomer(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): CustomerDto =
        delegate.getCustomer(customerId, cacheControl)

    /**
     * Books a SIM card on a contract, and getBookableSimCards below lists the candidates. Unlike
     * the other calls taking a conversation id, it returns a decoded DTO rather than a Response
     * wrapper.
     */
    @POST("customers/{customerId}/contracts/{contractId}/sim-cards")
    override suspend fun bookSimCard(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body bookSimCardRequest: BookSimCardRequest,
    ): BookSimCardResponseDto = delegate.bookSimCard(conversationId, customerId, contractId, bookSimCardRequest)

    /**
     * Lists the SIM cards that can be booked for the contract.
     */
    @GET("customers/{customerId}/contracts/{contractId}/sim-cards/bookables")
    override suspend fun getBookableSimCards(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): List<BookableSimCardDto> =
        delegate.getBookableSimCards(customerId, contractId)

    /**
     * Orders an option on the contract, with the OrderOptionRequest body saying which one;
     * Response<Unit> leaves status checks to the caller.
     */
    @POST("customers/{customerId}/contracts/{contractId}/options")
    override suspend fun orderOption(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body orderOptionRequest: OrderOptionRequest,
    ): Response<Unit> = delegate.orderOption(conversationId, customerId, contractId, orderOptionRequest)

    /**
     * Returns the bill list; getBillPdf fetches one bill's document by billId.
     */
    @GET("customers/{customerId}/bills")
    override suspend fun getBills(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): List<BillDto> =
        delegate.getBills(customerId, cacheControl)

    /**
     * Takes no parameters and returns the raw body, which the caller must read and close.
     */
    @GET("privacy-policy")
    override suspend fun getPrivacyPolicy(): ResponseBody = delegate.getPrivacyPolicy()

    /**
     * Reads recommendation data for a contract from the mgm path; getRecommendationCode reads from
     * its code subpath.
     */
    @GET("customers/{customerId}/contracts/{contractId}/mgm")
    override suspend fun getRecommendation(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): RecommendationDto =
        delegate.getRecommendation(customerId, contractId)

    /**
     * Removes one option instance from the contract, named by optionInstanceId.
     */
    @DELETE("customers/{customerId}/contracts/{contractId}/options/{optionInstanceId}")
    override suspend fun deleteOption(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("optionInstanceId") optionInstanceId: String,
    ): Response<Unit> = delegate.deleteOption(conversationId, customerId, contractId, optionInstanceId)

    @GET("customers/{customerId}/contracts/{contractId}/mgm/code")
    override suspend fun getRecommendationCode(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): RecommendationCodeDto =
        delegate.getRecommendationCode(customerId, contractId)

    /**
     * PUT of a ChangePasswordRequest; with Response<Void> only the status code reports the
     * outcome.
     */
    @PUT("customers/{customerId}/password")
    override suspend fun changePassword(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Body changePassword: ChangePasswordRequest,
    ): Response<Void> = delegate.changePassword(conversationId, customerId, changePassword)

    /**
     * Uses the same path as a single bill but sends Accept:application/pdf and returns the raw PDF
     * body, which the caller must close.
     */
    @GET("customers/{customerId}/bills/{billId}")
    @Headers("Accept:application/pdf")
    override suspend fun getBillPdf(
        @Path("customerId") customerId: String,
        @Path("billId") billId: String,
    ): ResponseBody =
        delegate.getBillPdf(customerId, billId)

    /**
     * The Boolean query parameter is rendered into the URL as true or false.
     */
    @GET("customers/{customerId}/contracts/{contractId}/esim")
    override suspend fun getEsim(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Query("eSIMSupported") eSIMSupported: Boolean,
    ): ESimDto =
        delegate.getEsim(customerId, contractId, eSIMSupported)

    /**
     * Combines a Response wrapper with a nullable Cache-Control header, like getDataConsumption.
     */
    @GET("customers/{customerId}/contracts/{contractId}/balance")
    override suspend fun getBalance(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): Response<BalanceDto> =
        delegate.getBalance(customerId, contractId, cacheControl)

    /**
     * Declared as POST with no request body, so only the customer id is sent; the authorization
     * status comes back as a decoded body.
     */
    @POST("customers/{customerId}/payments/paypal/authorizations")
    override suspend fun getPayPalAuthorizationStatus(@Path("customerId") customerId: String): PayPalAuthorizationStatusResponseDto =
        delegate.getPayPalAuthorizationStatus(customerId)
}
