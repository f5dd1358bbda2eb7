package de.talvovio.meincongstar

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.work.Configuration

/**
 * The application class where the [AppInitializer] is created and it's lifecycle is propagated.
 */
class TalvovioApp : Application(), Configuration.Provider {

    private val appInitializer = AppInitializer()

    /**
     * This runs during construction, before attachBaseContext and onCreate, so the app has no base
     * context yet at this point.
     */
    init {
        AppInitializer.onAppConstructed(this)
    }

    enum class LifecycleEvent {
        INIT_STARTS,
        CREATED,
        ABOUT_TO_TERMINATE
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed right after the base context is attached and before any code
        // from secondary dex files is loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        appInitializer.onAppCreated(this)
    }

    /** WorkManager starts on its first use (the win-back info load) with the default settings. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onTerminate() {
        // The initializer is told before super runs. Android calls onTerminate only in emulated
        // processes, never on production devices.
        appInitializer.onAppTerminating(this)
        super.onTerminate()
    }

}
