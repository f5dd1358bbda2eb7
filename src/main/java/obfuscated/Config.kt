package obfuscated

import android.app.Application
import android.content.pm.ApplicationInfo
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's runtime configuration, looked up through [ConfigProvider]. The backend address is a
 * setting, not part of the code: the system property [API_BASE_URL] (e.g. set by the start or a
 * test before the app starts) or a Config registered in the Injector before the first lookup.
 */
@Singleton
class Config(
    val apiBaseUrl: String,
    val apiKey: String,
    val appName: String,
    val versionName: String,
    val isDebug: Boolean,
    val isProduction: Boolean = !isDebug,
    val debugMenuEnabled: Boolean = isDebug,
    val threadSupervision: Boolean = isDebug,
    val permanentLoginEnabled: Boolean = true,
    /** Airship account of the push and in-app messaging; none is configured by default. */
    val appKey: String? = null,
    val appSecret: String? = null,
) {

    /**
     * The configuration of the running app: its package name and version from the manifest,
     * debug when the app is debuggable, the backend and its API key from the system properties.
     */
    @Inject
    constructor(application: Application) : this(
        apiBaseUrl = checkNotNull(System.getProperty(API_BASE_URL)) {
            "No backend address: set the system property $API_BASE_URL"
        },
        apiKey = System.getProperty(API_KEY, ""),
        appName = application.packageName,
        versionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: "",
        isDebug = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
    )

    companion object {
        /** System property with the backend's base URL, ending in "/". */
        const val API_BASE_URL = "app.apiBaseUrl"

        /** System property with the API key sent as X-API-Key. */
        const val API_KEY = "app.apiKey"
    }
}
