package obfuscated

import com.google.android.gms.tasks.OnFailureListener

/**
 * Logs a dynamic link that could not be resolved; the app then goes on without it.
 */
class DynamicLinkFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        AppLogger.w(e, "resolving the dynamic link failed")
    }
}
