/*
 * Sends a password reset built from a phone number, SMS code and new password, then turns the HTTP
 * response into either the parsed body or a thrown error. The network call runs on the IO
 * dispatcher. On success, the returned user name is stored in AuthRepository and the store-rating
 * dialog is queued. On failure, the error body is converted to StandardErrorResponse and mapped to
 * one of three error types, based on the Retry-After header and the status code.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.res.Resources
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.network.mars.resetpassword.BruteForceProtectionError
import de.talvovio.meincongstar.core.network.mars.resetpassword.SetPasswordRequest
import de.talvovio.meincongstar.core.network.mars.resetpassword.SetPasswordResponse
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.penny.R
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import javax.inject.Singleton as AppScope
import obfuscated.DialogProvider
import okhttp3.ResponseBody as ErrorBodyKey
import retrofit2.Converter as ErrorConverter
import javax.inject.Inject
import obfuscated.PublicServices
import obfuscated.Repository
import obfuscated.StoreRatingPrompt
import retrofit2.HttpException

@AppScope
@Repository
class ResetPasswordModel @Inject constructor(
    private val errorConverter: ErrorConverter<ErrorBodyKey, StandardErrorResponse>,
    private val authRepository: AuthRepository,
    private val dialogProvider: DialogProvider,
    private val publicServices: PublicServices,
    private val resources: Resources
) {
    var msisdn = ""

    suspend fun setPassword(msisdn: String, smsCode: String, password: String): SetPasswordResponse {
        val response = withContext(AppDispatchers.io) {
            publicServices.api.setPassword(
                setPasswordBody = SetPasswordRequest(
                    otpType = "sms",
                    otpValue = smsCode,
                    password = password,
                    phoneNumber = msisdn
                )
            )
        }

        if (response.isSuccessful) {
            // A successful response with no body is still thrown as HttpException, so callers
            // never get a null result, and the user-name and dialog side effects run only once a
            // body exists.
            return (response.body() ?: throw HttpException(response)).also {
                authRepository.setUserName(it.userName)
                dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
            }
        } else {
            // If the error body is missing or converts to null, checkNotNull throws
            // IllegalStateException instead of one of the mapped errors below.
            throw checkNotNull(errorConverter.convert(checkNotNull(response.errorBody()))).let {
                // A missing errorText falls back to the generic error-dialog string, so every
                // thrown error carries a message.
                val message = it.errorText ?: resources.getString(R.string.error_dialog_message)

                // A Retry-After header marks too many attempts
                if (response.headers()["Retry-After"] != null) {
                    BruteForceProtectionError(message, it.errorCode, it.errorReason)
                } else if (response.code() in 400..499) {
                    // Retry-After is checked first, so a 429 that carries the header becomes
                    // BruteForceProtectionError; a 422 without it becomes InputValidationError
                    // with code 422; a 503 falls through to MarsError.
                    InputValidationError(message, it.errorCode, it.errorReason, response.code())
                } else {
                    MarsError(message, it.errorCode, it.errorReason)
                }
            }
        }
    }
}
