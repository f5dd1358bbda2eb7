/*
 * Adds a bearer access token to each outgoing OkHttp request, reading the token and customer id
 * from SystemDataStore on every call. Without a token, a request goes through unauthenticated only
 * if its URL contains one of the listed path fragments; otherwise it fails with
 * NotAuthenticatedException. A customer id of "-1" logs the user out, emits a ShowLogin event in
 * the application scope, and fails the request with CustomerIdMissingException instead of sending
 * it.
 */
package de.talvovio.meincongstar.core.models.oauth

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.retrofit.CustomerIdMissingException
import de.talvovio.meincongstar.core.network.retrofit.NotAuthenticatedException
import kotlinx.coroutines.launch
import de.talvovio.injection.inject
import obfuscated.AppLogger
import obfuscated.ApplicationScope
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain as InterceptorChain
import obfuscated.Repository
import okhttp3.Response
import javax.inject.Singleton as SingleInstance

@Repository
@SingleInstance
class OauthInterceptor @Inject constructor(
    private val systemDataStore: SystemDataStore,
) : Interceptor {

    companion object {
        val noAuthPaths = listOf(
            "requestconfirmationcode",
            "validateconfirmationcode",
            "setpassword",
            "validate",
            "customers",
            "addresscheck",
            "privacy-policy"
        )
    }

    override fun intercept(chain: InterceptorChain): Response {
        val request = chain.request()

        val newRequest = request.newBuilder()
        val accessToken = systemDataStore.getAccessToken()

        if (accessToken.isNullOrEmpty()) {

            // Matching is a plain substring test on the whole URL string, including any query
            // part, so "validate" also matches any URL that merely contains it.
            noAuthPaths.forEach { path ->
                if (request.url.toString().contains(path)) {
                    return chain.proceed(newRequest.build())
                }
            }

            throw NotAuthenticatedException("You do not have an access token!")
        }

        if (systemDataStore.customerId == "-1") {
            val authRepository = inject<AuthRepository>()
            // Logout runs asynchronously, so the exception below is thrown without waiting for it.
            ApplicationScope.launch {
                authRepository.logoutUser()
                authRepository.authState.value = AuthNavigationEvent.ShowLogin(clearStack = true)
            }
            val illegalArgumentException =
                CustomerIdMissingException("Tried to make an authenticated remote call without a customer id.")
            AppLogger.exception(illegalArgumentException, "User is logged out due to missing customerId!")
            throw illegalArgumentException
        }

        newRequest.header("Authorization", "Bearer $accessToken")

        return chain.proceed(newRequest.build())
    }
}
