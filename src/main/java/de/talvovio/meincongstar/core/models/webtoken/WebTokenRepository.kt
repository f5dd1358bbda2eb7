/*
 * Turns a target URL into a web-token redirect for the logged-in customer. generateWebToken
 * switches to the IO dispatcher, asks the protected API for a token bound to that URL, and wraps
 * the redirect URL the server returns.
 */
package de.talvovio.meincongstar.core.models.webtoken

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.mars.GenerateWebTokenRequest
import obfuscated.AppDispatchers
import javax.inject.Inject
import obfuscated.ProtectedApiService
import obfuscated.WebTokenRedirect
import kotlinx.coroutines.withContext

class WebTokenRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository
) {
    suspend fun generateWebToken(url: String): WebTokenRedirect = withContext(AppDispatchers.io) {
        // The logged-in customer is read again on every call; the OauthInterceptor adds the token.
        val customerId = authRepository.dataStore.customerId
        val webTokenDto = protectedServices.api.generateWebToken(
            customerId,
            GenerateWebTokenRequest(
                redirectURL = url
            )
        )
        // Only the server's redirectURL is kept, not the url the caller passed in.
        WebTokenRedirect(webTokenDto.redirectURL)
    }
}
