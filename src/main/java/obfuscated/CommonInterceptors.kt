/*
 * Gathers seven injected interceptors into one data holder, so a single dependency supplies cache
 * control, forced update, tenant, default headers, OAuth, and response encrypting and decrypting.
 */
package obfuscated

import de.talvovio.meincongstar.core.models.oauth.OauthInterceptor

import javax.inject.Inject

data class CommonInterceptors @Inject constructor(
    val cacheControlInterceptor: CacheControlInterceptor,
    val forcedUpdateInterceptor: ForcedUpdateInterceptor,
    val tenantInterceptor: TenantInterceptor,
    val defaultRequestHeadersInterceptor: ApiHeaderInterceptor,
    val oauthInterceptor: OauthInterceptor,
    val encryptingInterceptor: ResponseEncryptingInterceptor,
    val decryptingInterceptor: ResponseDecryptingInterceptor,
)
