package de.talvovio.meincongstar.features.changepassword

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordError
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordException
import de.talvovio.meincongstar.core.network.mars.changepassword.ChangePasswordRequest
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.AppScope
import obfuscated.ErrorParser
import obfuscated.Inject
import obfuscated.ProtectedApiService
import obfuscated.Repository

@Repository
@AppScope
class ChangePasswordModel @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository,
) {
    /**
     * Runs the request on the IO dispatcher. Every failure is rethrown, either as the original
     * exception or as a ChangePasswordException.
     */
    suspend fun changePassword(conversationId: String, oldPassword: String, newPassword: String) {
        try {
            withContext(AppDispatchers.io) {
                val accessToken = authRepository.tokenStore.getAccessToken()
                protectedServices.delegate.changePassword(conversationId, accessToken, ChangePasswordRequest(oldPassword, newPassword))
            }
        } catch (e: Exception) {
            val errorResponse = ErrorParser.parse(e)
            val errorMessage = errorResponse?.errorText

            // With no parsable error text there is nothing to show the user, so the original
            // exception is logged and propagated unchanged.
            if (errorMessage == null) {
                AppLogger.error(e, "Change password: invalid error response")
                throw e
            }

            val errorCode = errorResponse.errorCode
            // Error codes with no matching ChangePasswordError fall back to UNEXPECTED_ERROR, so
            // callers still get a typed exception with the server text.
            val changePasswordException = ChangePasswordError
                .values()
                .find { it.errorCode == errorCode }
                ?: run {
                    AppLogger.warn("No error found corresponding to errorCode %d. Fallback to unexpected error $errorCode")
                    ChangePasswordError.UNEXPECTED_ERROR
                }
            throw ChangePasswordException(changePasswordException, errorMessage)
        }
    }
}
