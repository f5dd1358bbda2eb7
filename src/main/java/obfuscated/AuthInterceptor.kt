package obfuscated

import android.app.Application
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.retrofit.CoalescingCall
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Runs every call of the authenticated services through the [CoalescingCall]: identical requests
 * share one network call, a 401 fails as not authenticated, and a call that asks for
 * re-authentication waits for it (through [AuthRepository]) and is replayed.
 */
class AuthInterceptor(
    authRepository: AuthRepository,
    private val okHttpClient: OkHttpClient,
    private val application: Application,
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        val converter = retrofit.responseBodyConverter<Any?>(responseType, annotations)
        return object : CallAdapter<Any?, Call<Any?>> {
            override fun responseType(): Type = responseType

            override fun adapt(call: Call<Any?>): Call<Any?> =
                CoalescingCall(call, RequestKey.of(call.request()), okHttpClient, converter, application)
        }
    }
}
