package obfuscated

import android.app.Application

object ProcessNameProvider {
    /**
     * Returns the name of the current process.
     */
    fun getCurrentProcessName(): String {
        // Application.getProcessName requires API level 28 or higher.
        return Application.getProcessName()
    }

}
