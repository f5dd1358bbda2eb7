/*
 * OkHttp calls authenticate after an unauthorised response, and the WWW-Authenticate header
 * decides the outcome. A "refresh" challenge blocks the network thread on
 * AuthRepository.doRefresh. If that succeeds, the original request is retried with the newly
 * stored access token. A "reauthenticate" challenge throws ReauthenticationRequiredException, and
 * anything else gives up by returning null.
 */
package de.talvovio.meincongstar.core.models.oauth

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import obfuscated.AppLogger
import javax.inject.Inject
import obfuscated.Repository
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import javax.inject.Singleton as SingleInstance

@Repository
@SingleInstance
class TokenAuthenticator @Inject constructor(
    private val authRepository: AuthRepository
) : Authenticator {

    @Throws(ReauthenticationRequiredException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        val authHeader = response.headers["WWW-Authenticate"] ?: return null
        // A header containing both words takes the refresh branch, because it is checked first.
        return if (authHeader.contains("refresh")) {
            AppLogger.debug("Authenticating for response: %s", response)
            AppLogger.debug("Challenges: %s", response.challenges())
            val refresh = runBlocking { authRepository.doRefresh(response) }
            if (refresh) {
                response.request.newBuilder()
                    .header("Authorization", "Bearer ${authRepository.dataStore.getAccessToken()}")
                    .build()
            } else {
                null
            }
        } else if (authHeader.contains("reauthenticate")) {
            throw ReauthenticationRequiredException()
        } else {
            null
        }
    }
}
