/*
 * Wraps an injected MarsAPI and forwards every call to it, so the rest of the app can depend on
 * one injectable object for customer, contract, bill, top-up, password, legitimation and SIM
 * endpoints. Each override passes its arguments to the same-named delegate method in the same
 * order and returns the delegate's Observable as it is. Nothing is added on the way: no retry,
 * caching, thread switching, validation or mapping. Results arrive wrapped in the RxJava adapter's
 * Result type, which holds either a response or an error. The only state is the delegate, which is
 * fixed at construction.
 */
package de.talvovio.meincongstar.shared.network

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.activatesim.mars.AddContractRequest
import de.talvovio.meincongstar.features.activatesim.mars.AddContractResponse
import de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerRequest
import de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerResponse
import de.talvovio.meincongstar.features.activatesim.mars.ValidateCredentialsRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateCredentialsResponse
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import de.talvovio.meincongstar.features.addresscheck.mars.AddressCheckRequest
import de.talvovio.meincongstar.features.addresscheck.mars.AddressCheckResponse
import de.talvovio.meincongstar.features.bankaccount.mars.BankAccountValidationRequest
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassRequest
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassResponse
import de.talvovio.meincongstar.features.changebankaccount.mars.ChangeBankAccountRequest
import de.talvovio.meincongstar.features.changebankaccount.mars.ChangeBankAccountResponse
import de.talvovio.meincongstar.features.changecontactdata.mars.ChangeContactDataRequest
import de.talvovio.meincongstar.features.changecontactdata.mars.ChangeContactDataResponse
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordRequest
import de.talvovio.meincongstar.features.changepassword.mars.ChangePasswordResponse
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffListResponse
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffRequest
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffResponse
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffStateResponse
import de.talvovio.meincongstar.features.connectiondata.mars.ConnectionDataConfigRequest
import de.talvovio.meincongstar.features.connectiondata.mars.Record
import de.talvovio.meincongstar.core.network.mars.consumption.MarsDataConsumptionResponse
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.features.contracts.mars.ActivateContractResponse
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.features.legipin.mars.LegiPinChangeResponse
import de.talvovio.meincongstar.features.legipin.mars.LegiPinRequest
import de.talvovio.meincongstar.features.legipin.mars.LegiPinResponse
import de.talvovio.meincongstar.features.main.mars.LoadRequest
import de.talvovio.meincongstar.features.main.mars.LoadResponse
import de.talvovio.meincongstar.features.messageboard.mars.MessageBoardResponse
import de.talvovio.meincongstar.features.options.mars.OptionOrder
import de.talvovio.meincongstar.features.options.mars.OrderOptionResponse
import de.talvovio.meincongstar.features.pinpuks.mars.PinPuk
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeRequest
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeResponse
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeVerificationRequest
import de.talvovio.meincongstar.features.resetpassword.mars.ConfirmationCodeVerificationResponse
import de.talvovio.meincongstar.features.resetpassword.mars.SetPasswordRequest
import de.talvovio.meincongstar.features.resetpassword.mars.SetPasswordResponse
import de.talvovio.meincongstar.features.topup.mars.InitialTopUpIbanBicRequest
import de.talvovio.meincongstar.features.topup.mars.InitialTopUpRequest
import de.talvovio.meincongstar.features.topup.mars.TopUpCashCodeRequest
import de.talvovio.meincongstar.features.topup.mars.TopUpCashCodeResponse
import de.talvovio.meincongstar.features.topup.mars.TopUpRequest
import de.talvovio.meincongstar.features.topup.mars.TopUpResponse
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.shared.database.WinBack
import de.talvovio.meincongstar.core.util.mars.GenerateWebTokenRequest
import de.talvovio.meincongstar.shared.util.mars.WebToken

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A single instance serves the whole scope and holds nothing mutable apart from the final delegate
 * reference, so callers on different threads share no state here. This is a class, not an
 * interface, so the Retrofit annotations on its overrides do not build requests on their own. They
 * record the route each method stands for, and the request that is actually sent is whatever the
 * delegate makes of the call.
 */
@ApplicationScope
@Singleton
class MarsService @Inject constructor(private val delegate: MarsAPI) : MarsAPI {

    /**
     * customerId may be null and is forwarded unchanged, with no check here. The route's
     * placeholder is named {id}, and it is bound from the contractId parameter.
     */
    @POST("v12/customers/{customerId}/contracts/{id}/activate")
    override fun activateContract(
        @Path("customerId") customerId: String?,
        @Path("id") contractId: String,
    ): rx.Observable<Result<ActivateContractResponse>> {
        return delegate.activateContract(customerId, contractId)

    }

    /**
     * Takes a caller-supplied X-App-Correlation-Id header. Four methods here take this header:
     * addContract, changePassword, createCustomerNotLoggedIn and productChange. The value is
     * passed through without being generated or checked.
     */
    @POST("v12/customers/{customerId}/contracts")
    override fun addContract(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Path("customerId") customerId: String?,
        @Body request: AddContractRequest,
    ): rx.Observable<Result<AddContractResponse>> {
        return delegate.addContract(correlationId, customerId, request)

    }

    /**
     * Posts the booking body under a specific customer and contract, and both ids are non-null
     * here. The list of passes that can be booked comes from getBookableDataPasses, which uses the
     * same pair of ids.
     */
    @POST("v12/customers/{customerId}/contracts/{contractId}/data-passes")
    override fun bookDataPass(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body body: BookDataPassRequest,
    ): rx.Observable<Result<BookDataPassResponse>> {
        return delegate.bookDataPass(customerId, contractId, body)

    }

    /**
     * Sends a LoadRequest body by POST to v12/load, while loadCustomer issues a GET to the same
     * path. Both return LoadResponse, so the choice depends only on whether the caller has a body
     * to send.
     */
    @POST("v12/load")
    override fun changeAndGetCustomer(@Body request: LoadRequest): rx.Observable<Result<LoadResponse>> {
        return delegate.changeAndGetCustomer(request)

    }

    /**
     * Passes the correlation id along with the request. The response type comes from a different
     * package than the request type, but the two are simply handed through.
     */
    @POST("v12/changepassword")
    override fun changePassword(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Body request: ChangePasswordRequest,
    ): rx.Observable<Result<ChangePasswordResponse>> {
        return delegate.changePassword(correlationId, request)

    }

    @POST("v12/addresscheck")
    override fun checkAddress(@Body request: AddressCheckRequest): rx.Observable<Result<AddressCheckResponse>> {
        return delegate.checkAddress(request)

    }

    /**
     * cacheControl becomes the Cache-Control header value, and null is passed on unchanged. The
     * same optional header appears on getBookableDataPasses, getConsumption, getDataConsumption,
     * getMessages, getPrepaidBalance, loadCustomer and winBack, eight methods in all.
     */
    @GET("v12/customers/{customerId}/contracts")
    override fun contracts(
        @Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): rx.Observable<Result<List<ContractSummary>>> {
        return delegate.contracts(customerId, cacheControl)

    }

    /**
     * The route has no customer id in its path, unlike the calls under v12/customers/{customerId}.
     * Only the correlation id and the request body are sent.
     */
    @POST("v12/customers")
    override fun createCustomerNotLoggedIn(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Body createCustomerRequest: CreateCustomerRequest,
    ): rx.Observable<Result<CreateCustomerResponse>> {
        return delegate.createCustomerNotLoggedIn(correlationId, createCustomerRequest)

    }

    /**
     * customerId may be null and is forwarded as given. The WebToken result is returned inside a
     * Result without being unwrapped.
     */
    @POST("v12/customers/{customerId}/webtokens/generate")
    override fun generateWebToken(
        @Path("customerId") customerId: String?,
        @Body request: GenerateWebTokenRequest,
    ): rx.Observable<Result<WebToken>> {
        return delegate.generateWebToken(customerId, request)

    }

    /**
     * A fixed Accept header asks for a PDF, and the body comes back as a raw ResponseBody with no
     * parsing. The caller reads the bytes itself and, as with any OkHttp ResponseBody, must close
     * it to release the underlying connection.
     */
    @GET("v12/customers/{customerId}/bills/{billId}")
    @Headers("Accept:application/pdf")
    override fun getBillPdf(
        @Path("customerId") customerId: String?,
        @Path("billId") billId: String?,
    ): rx.Observable<Result<ResponseBody>> {
        return delegate.getBillPdf(customerId, billId)

    }

    @GET("v12/customers/{customerId}/bills")
    override fun getBills(@Path("customerId") customerId: String?): rx.Observable<Result<List<Bill>>> {
        return delegate.getBills(customerId)

    }

    /**
     * Reads the passes a contract can book, with the optional Cache-Control value. The result is a
     * List of DataPass from the shared database package.
     */
    @GET("v12/customers/{customerId}/contracts/{contractId}/data-passes/bookables")
    override fun getBookableDataPasses(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?,
    ): rx.Observable<Result<List<DataPass>>> {
        return delegate.getBookableDataPasses(customerId, contractId, cacheControl)

    }

    /**
     * Returns the contract's connection records as a List of Record. setConnectionDataConfig
     * changes the configuration for the same customer and contract pair.
     */
    @GET("v12/customers/{customerId}/contracts/{contractId}/connection-data")
    override fun getConnectionData(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): rx.Observable<Result<List<Record>>> {
        return delegate.getConnectionData(customerId, contractId)

    }

    @GET("v12/consumption")
    override fun getConsumption(@Header("Cache-Control") cacheControl: String?): rx.Observable<Result<ConsumptionResponse>> {
        return delegate.getConsumption(cacheControl)

    }

    /**
     * All three parameters may be null and are forwarded as they are. The response is a
     * MarsDataConsumptionResponse, which is a different type from the ConsumptionResponse returned
     * by getConsumption.
     */
    @GET("v12/customers/{customerId}/contracts/{contractId}/dataconsumption")
    override fun getDataConsumption(
        @Path("customerId") customerId: String?,
        @Path("contractId") contractId: String?,
        @Header("Cache-Control") cacheControl: String?,
    ): rx.Observable<Result<MarsDataConsumptionResponse>> {
        return delegate.getDataConsumption(customerId, contractId, cacheControl)

    }

    @GET("v12/customers/{customerId}/legitimation-status")
    override fun getLegitimationStatus(@Path("customerId") customerId: String?): rx.Observable<Result<LegitimationStatus>> {
        return delegate.getLegitimationStatus(customerId)

    }

    @GET("v12/messages")
    override fun getMessages(@Header("Cache-Control") cacheControl: String?): rx.Observable<Result<List<MessageBoardResponse>>> {
        return delegate.getMessages(cacheControl)

    }

    /**
     * Uses the {id} placeholder for the contract, as activateContract does. customerId may be
     * null.
     */
    @GET("v12/customers/{customerId}/contracts/{id}/pinpuks")
    override fun getPinPuks(
        @Path("customerId") customerId: String?,
        @Path("id") contractId: String,
    ): rx.Observable<Result<List<PinPuk>>> {
        return delegate.getPinPuks(customerId, contractId)

    }

    @GET("v12/prepaidbalance")
    override fun getPrepaidBalance(@Header("Cache-Control") cacheControl: String?): rx.Observable<Result<PrepaidBalanceResponse>> {
        return delegate.getPrepaidBalance(cacheControl)

    }

    /**
     * Returns the policy as an unparsed ResponseBody, so the same reading and closing duty applies
     * as for getBillPdf.
     */
    @GET("v12/privacy-policy")
    override fun getPrivacyPolicy(): rx.Observable<Result<ResponseBody>> {
        return delegate.getPrivacyPolicy()

    }

    /**
     * Both initialTopUp overloads post to the same path and return TopUpResponse. Kotlin picks one
     * at compile time from the argument's static type: passing an InitialTopUpIbanBicRequest
     * selects this overload, while an InitialTopUpRequest selects the next.
     */
    @POST("v12/initialtopup")
    override fun initialTopUp(@Body request: InitialTopUpIbanBicRequest): rx.Observable<Result<TopUpResponse>> {
        return delegate.initialTopUp(request)

    }

    @POST("v12/initialtopup")
    override fun initialTopUp(@Body request: InitialTopUpRequest): rx.Observable<Result<TopUpResponse>> {
        return delegate.initialTopUp(request)

    }

    /**
     * legiPin is overloaded by verb. Calling it with no argument reads through a GET and yields a
     * LegiPinResponse, while the next overload posts a LegiPinRequest and yields a
     * LegiPinChangeResponse instead.
     */
    @GET("v12/legipin")
    override fun legiPin(): rx.Observable<Result<LegiPinResponse>> {
        return delegate.legiPin()

    }

    @POST("v12/legipin")
    override fun legiPin(@Body request: LegiPinRequest): rx.Observable<Result<LegiPinChangeResponse>> {
        return delegate.legiPin(request)

    }

    @GET("v12/load")
    override fun loadCustomer(@Header("Cache-Control") cacheControl: String?): rx.Observable<Result<LoadResponse>> {
        return delegate.loadCustomer(cacheControl)

    }

    /**
     * Sends every order in one request and gets back one response for the whole collection. An
     * empty collection is forwarded without any check.
     */
    @POST("v12/orderoption")
    override fun orderOption(@Body optionOrders: Collection<OptionOrder>): rx.Observable<Result<OrderOptionResponse>> {
        return delegate.orderOption(optionOrders)

    }

    /**
     * Takes the caller's correlation id. productChangeList and productChangeState take no
     * arguments, which suggests their context comes from outside these parameters.
     */
    @POST("v12/productchange")
    override fun productChange(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Body request: ChangeTariffRequest,
    ): rx.Observable<Result<ChangeTariffResponse>> {
        return delegate.productChange(correlationId, request)

    }

    @GET("v12/productchangelist")
    override fun productChangeList(): rx.Observable<Result<ChangeTariffListResponse>> {
        return delegate.productChangeList()

    }

    @GET("v12/productchangestate")
    override fun productChangeState(): rx.Observable<Result<ChangeTariffStateResponse>> {
        return delegate.productChangeState()

    }

    @POST("v12/requestconfirmationcode")
    override fun requestConfirmationCode(@Body request: ConfirmationCodeRequest): rx.Observable<Result<ConfirmationCodeResponse>> {
        return delegate.requestConfirmationCode(request)

    }

    /**
     * The response type is Result<Void>, so no body is parsed, and success can only be read from
     * the response status inside the Result.
     */
    @PATCH("v12/customers/{customerId}/contracts/{contractId}/")
    override fun setConnectionDataConfig(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body body: ConnectionDataConfigRequest,
    ): rx.Observable<Result<Void>> {
        return delegate.setConnectionDataConfig(customerId, contractId, body)

    }

    @POST("v12/setpassword")
    override fun setPassword(@Body request: SetPasswordRequest): rx.Observable<Result<SetPasswordResponse>> {
        return delegate.setPassword(request)

    }

    /**
     * Ordinary top-ups use v12/topup, while cash codes go to v12/cashcodes/topup. The two return
     * different response types.
     */
    @POST("v12/topup")
    override fun topUp(@Body request: TopUpRequest): rx.Observable<Result<TopUpResponse>> {
        return delegate.topUp(request)

    }

    @POST("v12/cashcodes/topup")
    override fun topUpCashCode(@Body topUpCashCodeRequest: TopUpCashCodeRequest): rx.Observable<Result<TopUpCashCodeResponse>> {
        return delegate.topUpCashCode(topUpCashCodeRequest)

    }

    @POST("v12/updatebankaccount")
    override fun updateBankAccount(@Body request: ChangeBankAccountRequest): rx.Observable<Result<ChangeBankAccountResponse>> {
        return delegate.updateBankAccount(request)

    }

    @POST("v12/updatecontact")
    override fun updateContact(@Body request: ChangeContactDataRequest): rx.Observable<Result<ChangeContactDataResponse>> {
        return delegate.updateContact(request)

    }

    /**
     * Posts the account data to be checked, and a successful reply is read as a BankAccount from
     * the shared database package.
     */
    @POST("v12/checkaccountdata")
    override fun validateBankAccount(@Body request: BankAccountValidationRequest): rx.Observable<Result<BankAccount>> {
        return delegate.validateBankAccount(request)

    }

    /**
     * Checks a code obtained through requestConfirmationCode. setPassword is the other step that
     * takes its own request body.
     */
    @POST("v12/validateconfirmationcode")
    override fun validateConfirmationCode(@Body request: ConfirmationCodeVerificationRequest): rx.Observable<Result<ConfirmationCodeVerificationResponse>> {
        return delegate.validateConfirmationCode(request)

    }

    @POST("v12/credentials/validate")
    override fun validateCredentials(@Body request: ValidateCredentialsRequest): rx.Observable<Result<ValidateCredentialsResponse>> {
        return delegate.validateCredentials(request)

    }

    /**
     * Sends the same ValidateSimRequest as validateSimNotLoggedIn, but under a customer path.
     * customerId may be null and is forwarded unchanged.
     */
    @POST("v12/customers/{customerId}/sim/validate")
    override fun validateSim(
        @Path("customerId") customerId: String?,
        @Body validateSimRequest: ValidateSimRequest,
    ): rx.Observable<Result<ValidateSimResponse>> {
        return delegate.validateSim(customerId, validateSimRequest)

    }

    /**
     * Posts to a route with no customer id, so it needs only the request body.
     */
    @POST("v12/sim/validate")
    override fun validateSimNotLoggedIn(@Body validateSimRequest: ValidateSimRequest): rx.Observable<Result<ValidateSimResponse>> {
        return delegate.validateSimNotLoggedIn(validateSimRequest)

    }

    /**
     * Returns a single WinBack object from the shared database package. The Cache-Control value is
     * optional.
     */
    @GET("v12/winback")
    override fun winBack(@Header("Cache-Control") cacheControl: String?): rx.Observable<Result<WinBack>> {
        return delegate.winBack(cacheControl)

    }
}
