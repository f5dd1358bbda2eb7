/*
 * Sends the old and new password for the stored customer id on the IO dispatcher and turns every
 * failure into either a typed error or the original exception. An unsuccessful answer is thrown as
 * an HttpException, so it takes the same catch path as a network fault. That path asks ErrorParser
 * for error text and code, then maps the code onto a ChangePasswordError entry.
 */
package de.talvovio.meincongstar.features.changepassword

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordError
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordException
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordRequest
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import javax.inject.Singleton as AppScope
import obfuscated.ErrorParser
import javax.inject.Inject
import obfuscated.ProtectedApiService
import obfuscated.Repository
import retrofit2.HttpException

@Repository
@AppScope
class ChangePasswordModel @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository,
) {
    suspend fun changePassword(conversationId: String, oldPassword: String, newPassword: String) {
        try {
            withContext(AppDispatchers.io) {
                val customerId = authRepository.dataStore.customerId
                val response = protectedServices.changePassword(conversationId, customerId, ChangePasswordRequest(oldPassword, newPassword))
                // A refusal comes as the answer's status; it is thrown so that its body is read below.
                if (!response.isSuccessful) throw HttpException(response)
            }
        } catch (e: Exception) {
            // Every caught exception, including the HttpException thrown above, goes through
            // ErrorParser; a null result and a result without errorText are treated the same way.
            val errorResponse = ErrorParser.parse(e)
            val errorMessage = errorResponse?.errorText

            if (errorMessage == null) {
                AppLogger.error(e, "Change password: invalid error response")
                // The failure is rethrown unchanged, so callers see either a
                // ChangePasswordException or the raw exception.
                throw e
            }

            val errorCode = errorResponse.errorCode
            // find returns the first entry whose errorCode equals the parsed code, so if two
            // entries shared a code the earlier declared one would win; a code carried by no entry
            // yields UNEXPECTED_ERROR.
            val changePasswordException = ChangePasswordError
                .values()
                .find { it.errorCode == errorCode }
                ?: run {
                    AppLogger.warn("No error found corresponding to errorCode %d. Fallback to unexpected error $errorCode")
                    ChangePasswordError.UNEXPECTED_ERROR
                }
            // The server's errorText travels with the chosen entry, so the shown message is the
            // server's, not one derived from the enum.
            throw ChangePasswordException(changePasswordException, errorMessage)
        }
    }
}
