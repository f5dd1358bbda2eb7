/*
 * Every path is relative to the base URL of the Retrofit that creates this interface, and every
 * call names both the customer and the contract. The calls suspend, so they run inside coroutines,
 * and a response outside the 2xx range surfaces as an HttpException instead of a value. List query
 * parameters go out as one key=value pair per element, so an empty list adds nothing to the URL.
 * Bodies are read and written by the converter set on that Retrofit.
 */
package obfuscated

import com.google.gson.JsonElement
import de.talvovio.meincongstar.features.productchange.data.mars.ProductChangeRequest
import de.talvovio.meincongstar.features.productchange.data.mars.ProductChangeStatusResponse
import de.talvovio.meincongstar.features.productchange.data.mars.ProductDetailDto
import de.talvovio.meincongstar.features.productchange.data.mars.ProductListDto
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The tariff change of a contract at the backend: whether it may change, the products it can change
 * to, one product's details, the order of a change and the pre-contractual information of a choice.
 */
interface ProductChangeApi {

    /**
     * This is the check the other calls follow, telling whether a change may start, and the
     * response also carries the backend's explanation.
     */
    @GET("customers/{customerId}/contracts/{contractId}/product-change/status")
    suspend fun isProductChangeAllowed(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): ProductChangeStatusResponse

    /**
     * This lists every product the contract may change to, prepaid and postpaid together.
     */
    @GET("customers/{customerId}/contracts/{contractId}/product-change/products")
    suspend fun productList(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): ProductListDto

    /**
     * Retrofit leaves out a null partnerProductId, so the detail is then asked for without it.
     */
    @GET("customers/{customerId}/contracts/{contractId}/product-change/products/{productId}")
    suspend fun productDetail(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("productId") productId: String,
        @Query("partnerProductId") partnerProductId: String?,
    ): ProductDetailDto

    /**
     * The order returns nothing, so success means no exception was thrown. The conversation id
     * goes along as a header with the serialised request.
     */
    @POST("customers/{customerId}/contracts/{contractId}/product-change")
    suspend fun changeProduct(
        @Header("X-B3-ConversationId") conversationId: String,
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body request: ProductChangeRequest,
    )

    /** The PDF itself; each additional SIM card goes as its JSON text. */
    @GET("customers/{customerId}/contracts/{contractId}/product-change/products/{productNwId}/pre-contractual-information")
    @Headers("Accept:application/pdf")
    suspend fun downloadProductPreContractualInformationFile(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Path("productNwId") productNwId: String,
        @Query("extraNwIds") extraNwIds: List<String>,
        @Query("highSpeedVoucherIds") highSpeedVoucherIds: List<String>,
        @Query("additionalSimCards") additionalSimCards: ArrayList<JsonElement>?,
    ): ResponseBody
}
