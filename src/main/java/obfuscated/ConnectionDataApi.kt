package obfuscated

import de.talvovio.meincongstar.features.connectiondata.data.ConnectionDataConfigRequest
import de.talvovio.meincongstar.features.connectiondata.data.Record
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The backend's itemised connection data of a contract and the setting whether and how it is
 * stored.
 */
interface ConnectionDataApi {

    @GET("customers/{customerId}/contracts/{contractId}/connection-data")
    suspend fun fetchRecords(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
    ): List<Record>

    @PUT("customers/{customerId}/contracts/{contractId}/connection-data/config")
    suspend fun updateConnectionDataConfig(
        @Path("customerId") customerId: String,
        @Path("contractId") contractId: String,
        @Body request: ConnectionDataConfigRequest,
    )
}
