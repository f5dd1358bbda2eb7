package de.talvovio.meincongstar.features.changecontactdata

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.features.changecontactdata.mars.ChangeContactDataRequest
import de.talvovio.meincongstar.features.changecontactdata.mars.ChangeContactDataResponse
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response
import rx.Observable

/**
 * Sends the changed contact data of the customer (POST v12/updatecontact).
 */
@Singleton
class ChangeContactDataModel @Inject constructor(private val marsService: MarsService) {

    /**
     * Emits the answer once the backend took the change. A refused change (4xx) fails with an
     * [InputValidationError] carrying the backend's text, any other unsuccessful answer with a
     * [MarsError], a failed call with its I/O error.
     */
    fun save(request: ChangeContactDataRequest): Observable<ChangeContactDataResponse?> =
        marsService.updateContact(request).map { result ->
            if (result.isError) throw result.error()!!
            val response = result.response()!!
            if (!response.isSuccessful) throw errorOf(response)
            response.body()
        }

    private fun errorOf(response: Response<*>): MarsError {
        val error = try {
            response.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        val code = response.code()
        return if (code in 400..499 && error?.errorText != null) {
            InputValidationError(error.errorText, error.errorCode, error.errorReason, code)
        } else {
            MarsError(error?.errorText ?: response.message(), error?.errorCode ?: code.toString(), error?.errorReason, code)
        }
    }
}
