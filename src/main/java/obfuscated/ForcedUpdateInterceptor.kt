package obfuscated

import com.google.gson.Gson
import de.talvovio.meincongstar.features.forceupdate.ForcedUpdateInfo
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches every answer of the backend for the refusal of this app version (426 Upgrade
 * Required) and hands the update info of its body (title, message, url, buttonLabel; each may be
 * missing) to the [ForcedUpdateModel]. The response itself is passed on unchanged.
 */
class ForcedUpdateInterceptor @Inject constructor(
    private val forcedUpdateModel: ForcedUpdateModel,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == HTTP_UPGRADE_REQUIRED) {
            val info = try {
                Gson().fromJson(response.peekBody(Long.MAX_VALUE).string(), ForcedUpdateInfo::class.java)
            } catch (e: Exception) {
                AppLogger.w(e, "Forced update without readable update info")
                null
            }
            forcedUpdateModel.forceUpdateState.value = info ?: ForcedUpdateInfo()
        }
        return response
    }

    private companion object {
        const val HTTP_UPGRADE_REQUIRED = 426
    }
}
