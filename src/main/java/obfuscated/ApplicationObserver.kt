package obfuscated

import android.app.Application

/**
 * A part that hears of the application's start ([appCreated]); the others of the application's
 * events mean nothing to it. Listeners of the same [order] are told in the order of their set.
 */
abstract class ApplicationObserver : LifecycleListener {

    override val order: Int get() = 0

    abstract fun appCreated(app: Application)

    override fun onAppCreate(application: Application) = appCreated(application)

    override fun onAppConfigurationChange(application: Application) = Unit

    override fun onAppTerminate(application: Application) = Unit
}
