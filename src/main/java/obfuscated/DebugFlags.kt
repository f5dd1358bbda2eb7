package obfuscated

import android.content.Context
import android.content.pm.ApplicationInfo
import de.talvovio.injection.inject

/**
 * Whether this is a debuggable build of the app.
 */
object DebugFlags {
    fun isEnabled(): Boolean =
        (inject<Context>().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
