package obfuscated

import de.talvovio.meincongstar.features.contactdata.addresscheck.data.AddressCheckRequest
import de.talvovio.meincongstar.features.contactdata.addresscheck.data.AddressCheckResponse
import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The backend's address check (the addresses it knows that match an entered one; no content when
 * it knows the entered one as it is) and the change of the customer's contact data.
 */
interface ContactDataApi {

    @POST("addresscheck")
    suspend fun checkAddress(@Body request: AddressCheckRequest): Response<AddressCheckResponse>

    @PUT("contact-data")
    suspend fun updateContactData(
        @Header("Authorization") token: String?,
        @Body request: ChangeContactDataRequest,
    )
}
