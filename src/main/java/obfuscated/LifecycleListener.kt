package obfuscated

import android.app.Application

/**
 * Told about the events of the application's life. The listeners are called in ascending [order].
 */
interface LifecycleListener {
    val order: Int

    fun onAppConfigurationChange(application: Application)

    fun onAppCreate(application: Application)

    fun onAppTerminate(application: Application)
}
