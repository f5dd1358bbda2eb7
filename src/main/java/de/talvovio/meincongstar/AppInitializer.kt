/*
 * Starts the app in a fixed order. onAppCreated clears the injector, runs the initializers the
 * manifest lists, injects this class's fields and tells the lifecycle listeners. It then registers
 * the foreground provider, starts push and tracking and, for a signed-in user, fills the caches in
 * the background. Every injected field stays unset until that injection step, so onAppTerminating
 * and logoutAuthRepository need onAppCreated to have run. The companion keeps the application from
 * onAppConstructed on.
 */
package de.talvovio.meincongstar

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.push.AirshipHub
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch
import obfuscated.ApplicationScope
import obfuscated.Initializer
import obfuscated.LifecycleListener
import obfuscated.Repository
import obfuscated.StartupHook

@Repository
@Singleton
class AppInitializer @Inject constructor() {
    @Inject lateinit var lifecycleListeners: Set<@JvmSuppressWildcards LifecycleListener>

    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var selectedContractRepository: SelectedContractRepository
    @Inject lateinit var cacheInitializer: CacheInitializer

    @Inject lateinit var remoteConfig: RemoteConfig
    @Inject lateinit var foregroundActivityProvider: ForegroundActivityProvider
    @Inject lateinit var pushNotifications: AirshipHub
    @Inject lateinit var tracking: Tracking
    @Inject lateinit var startupHook: StartupHook


    /**
     * Runs the initializers, fills this class's dependencies, then starts the app-wide parts:
     * the foreground tracking, push, tracking and, for a signed-in user, the caches.
     */
    fun onAppCreated(app: Application) {
        // The dependency graph belongs to this application: the start builds it from scratch.
        Injector.clearAll()
        runInitializers(app)
        // Until here every lateinit field is unset, and reading one throws
        // UninitializedPropertyAccessException.
        Injector.applicationScope.inject(this)
        notifyLifecycleListeners(app, TalvovioApp.LifecycleEvent.CREATED)
        app.registerActivityLifecycleCallbacks(foregroundActivityProvider.ForegroundActivityLifecycleCallback())
        app.registerComponentCallbacks(foregroundActivityProvider)
        app.registerReceiver(foregroundActivityProvider, IntentFilter(Intent.ACTION_SCREEN_OFF))
        pushNotifications.initialize(app)
        tracking.init()
        if (authRepository.isAuthenticated()) {
            // Launched rather than awaited, so onAppCreated returns before the caches are loaded.
            ApplicationScope.launch { cacheInitializer.initCaches() }
        }
    }

    fun onAppTerminating(app: Application) {
        notifyLifecycleListeners(app, TalvovioApp.LifecycleEvent.ABOUT_TO_TERMINATE)
    }

    /**
     * Runs [Initializer.initialize] of every initializer the manifest names (application meta-data
     * with the value "initializer"), each after those it depends on, then their
     * [Initializer.onApplicationCreate].
     */
    private fun runInitializers(app: Application) {
        // metaData is null when the manifest declares none, and names is then empty.
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val names = metaData?.keySet()?.filter { metaData.getString(it) == "initializer" }.orEmpty()
        // A type is marked on entry, before its dependencies run, so a type reached twice or
        // through a cycle is built once.
        val started = mutableSetOf<Class<out Initializer>>()
        val initialized = mutableListOf<Initializer>()
        // Depth-first, so initialized lists each initializer after its dependencies: if A depends
        // on B, run(A) creates A, runs B to its end, then initializes A, giving [B, A].
        fun run(type: Class<out Initializer>) {
            if (!started.add(type)) return
            // Each initializer class needs a no-argument constructor, and reflection errors
            // propagate out of onAppCreated.
            val initializer = type.getDeclaredConstructor().newInstance()
            initializer.dependencies().forEach(::run)
            initializer.initialize(app)
            initialized += initializer
        }
        // Sorting the names fixes the start order regardless of the bundle's key order.
        names.sorted().forEach { @Suppress("UNCHECKED_CAST") run(Class.forName(it) as Class<out Initializer>) }
        initialized.forEach { it.onApplicationCreate(app) }
    }

    /**
     * Logs the user out through the auth repository
     */
    suspend fun logoutAuthRepository() {
        authRepository.logoutUser()
    }

    /**
     * Calls all app lifecycle listeners, sorted by their order
     */
    fun notifyLifecycleListeners(application: Application, lifecycleEvent: TalvovioApp.LifecycleEvent) {
        // sortedWith is stable, so listeners run by ascending order and ties keep the set's
        // iteration order; orders 2, 0, 1 are called as 0, 1, 2.
        lifecycleListeners
            .toList().sortedWith { o1, o2 ->
                o1.order.compareTo(o2.order)
            }
            .forEach {
                when (lifecycleEvent) {
                    TalvovioApp.LifecycleEvent.INIT_STARTS -> it.onAppConfigurationChange(application)
                    TalvovioApp.LifecycleEvent.CREATED -> it.onAppCreate(application)
                    TalvovioApp.LifecycleEvent.ABOUT_TO_TERMINATE -> it.onAppTerminate(application)
                }
            }
    }

    companion object {
        /** The application, from its construction on. */
        lateinit var appContext: Application

        /**
         * Must run before anything reads appContext, which throws until it is set.
         */
        fun onAppConstructed(app: Application) {
            appContext = app
        }
    }
}
