package obfuscated

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The customer's push settings at the backend: the push user id his devices are named with, and
 * his choice about marketing messages.
 */
interface MarketingOptInService {

    @GET("customers/{customerId}/push-settings")
    suspend fun getPushSettings(@Path("customerId") customerId: String): PushSettingsDto

    @PUT("customers/{customerId}/push-settings/marketing-opt-in")
    suspend fun setMarketingOptIn(
        @Path("customerId") customerId: String,
        @Body request: MarketingOptInRequest,
    ): Response<Unit>
}

/** [marketingOptIn] is null while the customer has not chosen. */
data class PushSettingsDto(val uuid: String?, val marketingOptIn: Boolean?)

data class MarketingOptInRequest(val marketingOptIn: Boolean)
