package de.talvovio.meincongstar.features.oauth

import de.talvovio.meincongstar.core.SystemDataStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the logged-in user's access token to each call of the older app. Calls that work without
 * a login (log in, sign-up and password reset, address check, privacy policy) go out without
 * one; any other call fails with [NoRequiredTokenPresentException] while no one is logged in.
 */
class TokenInterceptor(private val systemDataStore: SystemDataStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = systemDataStore.getAccessToken()
        if (token.isNullOrEmpty()) {
            val url = request.url.toString()
            if (!PUBLIC_CALLS.containsMatchIn(url)) throw NoRequiredTokenPresentException(url)
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }

    companion object {
        private val PUBLIC_CALLS =
            Regex("v12/(login|logout|requestconfirmationcode|validateconfirmationcode|setpassword|sim/validate|credentials/validate|customers$|addresscheck|privacy-policy)")
    }
}
