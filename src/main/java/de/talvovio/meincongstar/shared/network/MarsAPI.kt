/*
 * Declares a backend's REST endpoints as a Retrofit service interface. Retrofit generates the
 * implementation at runtime, and each relative "v12/..." path is resolved against the base URL of
 * the Retrofit instance that creates it. Every method returns an RxJava 1 Observable, imported
 * under the alias d, that wraps Retrofit's Result. Transport failures are therefore emitted as
 * Result.error values instead of reaching onError. The request runs only on subscription, and each
 * new subscription sends it again. Values fill the curly-brace path placeholders, and a
 * caller-supplied X-App-Correlation-Id header goes on some write requests.
 */
package de.talvovio.meincongstar.shared.network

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

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Observable as d

/**
 * The mars api.
 *
 */
interface MarsAPI {
    /**
     * The begin property is computed once, when the companion object is first initialized, and it
     * always holds true.
     */
    companion object {
        val begin = begin()

        /**
         * Always returns true, so its only effect is the reference to InstanceHolder below.
         */
        fun begin(): Boolean {
            // Touches the holder singleton so that it gets initialized.
            val holder = InstanceHolder
            return true
        }
    }

    /**
     * An object with no members; begin() is the only shown code that refers to it.
     */
    object InstanceHolder

    /**
     * Retrofit sends the nullable Cache-Control value as a request header and leaves the header
     * out when it is null. The other cacheControl parameters in this interface work the same way.
     */
    @GET("v12/load")
    fun loadCustomer(@Header("Cache-Control") cacheControl: String?): d<Result<LoadResponse>>

    @GET("v12/consumption")
    fun getConsumption(@Header("Cache-Control") cacheControl: String?): d<Result<ConsumptionResponse>>

    /**
     * Retrofit URL-encodes each path value before putting it into its placeholder. For example,
     * customerId "12" and contractId "7" make a POST to v12/customers/12/contracts/7/data-passes,
     * with the request object serialized as the body.
     */
    @POST("v12/customers/{customerId}/contracts/{contractId}/data-passes")
    fun bookDataPass(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body body: BookDataPassRequest
    ): d<Result<BookDataPassResponse>>

    @GET("v12/customers/{customerId}/contracts/{contractId}/data-passes/bookables")
    fun getBookableDataPasses(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Header("Cache-Control") cacheControl: String?
    ): d<Result<List<DataPass>>>

    @GET("v12/winback")
    fun winBack(@Header("Cache-Control") cacheControl: String?): d<Result<WinBack>>

    /**
     * The whole collection is serialized as the request body, so several option orders go in one
     * call.
     */
    @POST("v12/orderoption")
    fun orderOption(@Body optionOrders: Collection<OptionOrder>): d<Result<OrderOptionResponse>>

    @GET("v12/customers/{customerId}/bills")
    fun getBills(@Path("customerId") customerId: String?): d<Result<List<Bill>>>

    /**
     * The fixed Accept header asks for a PDF instead of the usual body format. The raw
     * ResponseBody is not converted, so the caller reads the bytes and must close the body.
     */
    @GET("v12/customers/{customerId}/bills/{billId}")
    @Headers("Accept:application/pdf")
    fun getBillPdf(
        @Path("customerId") customerId: String?,
        @Path("billId") billId: String?
    ): d<Result<ResponseBody>>

    @GET("v12/prepaidbalance")
    fun getPrepaidBalance(@Header("Cache-Control") cacheControl: String?): d<Result<PrepaidBalanceResponse>>

    @GET("v12/customers/{customerId}/legitimation-status")
    fun getLegitimationStatus(@Path("customerId") customerId: String?): d<Result<LegitimationStatus>>

    /**
     * Both initialTopUp methods post to the same endpoint and differ only in body type. Kotlin
     * chooses the overload from the argument's static type, and the converter serializes whichever
     * request type was chosen.
     */
    @POST("v12/initialtopup")
    fun initialTopUp(@Body request: InitialTopUpRequest): d<Result<TopUpResponse>>

    @POST("v12/initialtopup")
    fun initialTopUp(@Body request: InitialTopUpIbanBicRequest): d<Result<TopUpResponse>>

    @POST("v12/topup")
    fun topUp(@Body request: TopUpRequest): d<Result<TopUpResponse>>

    /**
     * Cash-code top-ups use their own path and their own response type, separate from topUp.
     */
    @POST("v12/cashcodes/topup")
    fun topUpCashCode(@Body topUpCashCodeRequest: TopUpCashCodeRequest): d<Result<TopUpCashCodeResponse>>

    @POST("v12/credentials/validate")
    fun validateCredentials(@Body request: ValidateCredentialsRequest): d<Result<ValidateCredentialsResponse>>

    @POST("v12/updatecontact")
    fun updateContact(@Body request: ChangeContactDataRequest): d<Result<ChangeContactDataResponse>>

    /**
     * Together with validateConfirmationCode and setPassword, this defines three separate
     * endpoints. Which of them is called, and in what order, is left to the caller.
     */
    @POST("v12/requestconfirmationcode")
    fun requestConfirmationCode(@Body request: ConfirmationCodeRequest): d<Result<ConfirmationCodeResponse>>

    @POST("v12/validateconfirmationcode")
    fun validateConfirmationCode(@Body request: ConfirmationCodeVerificationRequest): d<Result<ConfirmationCodeVerificationResponse>>

    @POST("v12/setpassword")
    fun setPassword(@Body request: SetPasswordRequest): d<Result<SetPasswordResponse>>

    /**
     * The correlation id is a non-null header value that the caller must supply on every call. No
     * customerId appears in the path, unlike in addContract.
     */
    @POST("v12/customers")
    fun createCustomerNotLoggedIn(
        @retrofit2.http.Header("X-App-Correlation-Id") correlationId: String,
        @Body createCustomerRequest: CreateCustomerRequest
    ): d<Result<CreateCustomerResponse>>

    /**
     * Posts to the same kind of endpoint as validateSim, but without a customer in the path.
     */
    @POST("v12/sim/validate")
    fun validateSimNotLoggedIn(@Body validateSimRequest: ValidateSimRequest): d<Result<ValidateSimResponse>>

    @POST("v12/customers/{customerId}/sim/validate")
    fun validateSim(
        @Path("customerId") customerId: String?,
        @Body validateSimRequest: ValidateSimRequest
    ): d<Result<ValidateSimResponse>>

    /**
     * Combines a caller-supplied correlation header with a customer path segment, so the new
     * contract is posted under that customer.
     */
    @POST("v12/customers/{customerId}/contracts")
    fun addContract(
        @retrofit2.http.Header("X-App-Correlation-Id") correlationId: String,
        @Path("customerId") customerId: String?,
        @Body addContractRequest: AddContractRequest
    ): d<Result<AddContractResponse>>

    /**
     * The placeholder is named id, and the annotation value, not the Kotlin parameter name,
     * decides where contractId goes. For example, ("42", "7") becomes POST
     * v12/customers/42/contracts/7/activate.
     */
    @POST("v12/customers/{customerId}/contracts/{id}/activate")
    fun activateContract(
        @Path("customerId") customerId: String?,
        @Path("id") contractId: String
    ): d<Result<ActivateContractResponse>>

    @GET("v12/customers/{customerId}/contracts")
    fun contracts(
        @retrofit2.http.Path("customerId") customerId: String,
        @Header("Cache-Control") cacheControl: String?
    ): d<Result<List<ContractSummary>>>

    /**
     * The two legiPin overloads share one path. This one is a GET with no body, and the other is a
     * POST with a LegiPinRequest that returns a different response type.
     */
    @GET("v12/legipin")
    fun legiPin(): d<Result<LegiPinResponse>>

    @POST("v12/legipin")
    fun legiPin(@Body request: LegiPinRequest): d<Result<LegiPinChangeResponse>>

    /**
     * Sends a partial update as PATCH, and the trailing slash stays in the request path. The Void
     * type means any response body is ignored, so only the status in the Result matters.
     */
    @PATCH("v12/customers/{customerId}/contracts/{contractId}/")
    fun setConnectionDataConfig(
        @retrofit2.http.Path("customerId") customerId: String,
        @retrofit2.http.Path("contractId") contractId: String,
        @Body body: ConnectionDataConfigRequest
    ): d<Result<Void>>

    /**
     * Both ids are nullable in the signature, but each must be non-null at call time because each
     * one fills a path placeholder.
     */
    @GET("v12/customers/{customerId}/contracts/{contractId}/dataconsumption")
    fun getDataConsumption(
        @retrofit2.http.Path("customerId") customerId: String?,
        @retrofit2.http.Path("contractId") contractId: String?,
        @Header("Cache-Control") cacheControl: String?
    ): d<Result<MarsDataConsumptionResponse>>

    @GET("v12/messages")
    fun getMessages(@Header("Cache-Control") cacheControl: String?): d<Result<List<MessageBoardResponse>>>

    /**
     * Returns the raw body without conversion, so the caller decides how to read it and must close
     * it.
     */
    @GET("v12/privacy-policy")
    fun getPrivacyPolicy(): d<Result<ResponseBody>>

    @GET("v12/customers/{customerId}/contracts/{contractId}/connection-data")
    fun getConnectionData(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String
    ): d<Result<List<Record>>>

    @GET("v12/productchangestate")
    fun productChangeState(): d<Result<ChangeTariffStateResponse>>

    @GET("v12/productchangelist")
    fun productChangeList(): d<Result<ChangeTariffListResponse>>

    /**
     * Sends the tariff change with a caller-supplied correlation header. The state and the list of
     * tariffs are fetched separately through productChangeState and productChangeList.
     */
    @POST("v12/productchange")
    fun productChange(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Body changeTariffRequest: ChangeTariffRequest
    ): d<Result<ChangeTariffResponse>>

    @POST("v12/updatebankaccount")
    fun updateBankAccount(@Body request: ChangeBankAccountRequest): d<Result<ChangeBankAccountResponse>>

    /**
     * Posts the request under the given customer and yields a WebToken parsed from the response.
     */
    @POST("v12/customers/{customerId}/webtokens/generate")
    fun generateWebToken(
        @Path("customerId") customerId: String?,
        @Body generateWebTokenRequest: GenerateWebTokenRequest
    ): d<Result<WebToken>>

    /**
     * Posts the bank details and gets back a BankAccount object, not a status-only response.
     */
    @POST("v12/checkaccountdata")
    fun validateBankAccount(@Body request: BankAccountValidationRequest): d<Result<BankAccount>>

    @POST("v12/addresscheck")
    fun checkAddress(@Body request: AddressCheckRequest): d<Result<AddressCheckResponse>>

    /**
     * Uses the same v12/load path as loadCustomer, but as a POST with a LoadRequest body. It
     * returns the same LoadResponse type and sends no Cache-Control header.
     */
    @POST("v12/load")
    fun changeAndGetCustomer(@Body request: LoadRequest): d<Result<LoadResponse>>

    /**
     * As in activateContract, contractId fills the {id} placeholder. Each contract's PIN/PUK
     * entries come back as a list.
     */
    @GET("v12/customers/{customerId}/contracts/{id}/pinpuks")
    fun getPinPuks(
        @Path("customerId") customerId: String?,
        @Path("id") contractId: String
    ): d<Result<List<PinPuk>>>

    /**
     * The correlation header is required here as well. Its request type comes from a different
     * package than its response type.
     */
    @POST("v12/changepassword")
    fun changePassword(
        @Header("X-App-Correlation-Id") correlationId: String,
        @Body changePasswordRequest: ChangePasswordRequest
    ): d<Result<ChangePasswordResponse>>
}
