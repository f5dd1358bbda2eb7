package de.talvovio.meincongstar.features.resetpassword

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import java.io.IOException
import retrofit2.Response
import timber.log.Timber

/**
 * The backend's standard error (errorCode, errorText, errorReason) in the body of a failed
 * answer; null when the body holds none.
 */
internal fun Response<*>.standardError(): StandardErrorResponse? {
    val body = errorBody() ?: return null
    return try {
        Gson().fromJson(body.charStream(), StandardErrorResponse::class.java)
    } catch (e: JsonParseException) {
        Timber.w(e, "Password reset: invalid error response")
        null
    } catch (e: IOException) {
        Timber.w(e, "Password reset: unreadable error response")
        null
    }
}
