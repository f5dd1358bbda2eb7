package obfuscated

import de.talvovio.meincongstar.features.legipin.mars.LegiPinChangeResponse
import de.talvovio.meincongstar.features.legipin.mars.LegiPinRequest
import de.talvovio.meincongstar.features.legipin.mars.LegiPinResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The customer's legitimation PIN at the backend: read it and set a new one.
 */
interface BackendApi {

    @GET("v12/legipin")
    suspend fun getLegiPin(): LegiPinResponse

    @POST("v12/legipin")
    suspend fun updateLegiPin(@Body request: LegiPinRequest): LegiPinChangeResponse
}
