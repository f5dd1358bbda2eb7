package obfuscated

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the backend, which serves all brands of the carrier, which brand's app calls: the
 * X-Tenant header carries the identifier of the app's flavor.
 */
class TenantInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Tenant", AppFlavor.current.getIdentifier()).build())
}
