package obfuscated

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import retrofit2.HttpException

/**
 * Reads the backend's error body (errorCode, errorText, errorReason) from a failed call.
 */
object ErrorParser {

    /**
     * The error body of an [HttpException]; null for any other throwable and for a body that is
     * missing, unreadable or has no errorCode.
     */
    fun parse(throwable: Throwable?): StandardErrorResponse? {
        val body = (throwable as? HttpException)?.response()?.errorBody() ?: return null
        return try {
            body.charStream().use { Gson().fromJson(it, StandardErrorResponse::class.java) }
                ?.takeIf { @Suppress("SENSELESS_COMPARISON") (it.errorCode != null) }
        } catch (e: JsonParseException) {
            AppLogger.w(e, "error body is no standard error")
            null
        } catch (e: java.io.IOException) {
            AppLogger.w(e, "error body could not be read")
            null
        }
    }
}
