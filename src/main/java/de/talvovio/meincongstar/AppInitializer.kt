package de.talvovio.meincongstar

import android.app.Application
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.push.AirshipHub
import de.talvovio.meincongstar.core.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import obfuscated.Inject
import obfuscated.LifecycleListener
import obfuscated.Repository
import obfuscated.Singleton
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
     * Logs the user out through the auth repository
     */
    suspend fun logoutAuthRepository() {
        authRepository.logoutUser()
    }

    /**
     * Calls all app lifecycle listeners, sorted by their order
     */
    fun notifyLifecycleListeners(application: Application, lifecycleEvent: TalvovioApp.LifecycleEvent) {
        // Copied to a list and sorted ascending by order, so lower orders run first; the sort is
        // stable, so equal orders keep the set's iteration order.
        lifecycleListeners
            .toList().sortedWith { o1, o2 ->
                o1.order.compareTo(o2.order)
            }
            .forEach {
                // Each listener finishes before the next starts; an exception from one stops all
                // remaining listeners.
                when (lifecycleEvent) {
                    // INIT_STARTS is delivered through onAppConfigurationChange.
                    TalvovioApp.LifecycleEvent.INIT_STARTS -> it.onAppConfigurationChange(application)
                    TalvovioApp.LifecycleEvent.ON_CREATE -> it.onAppCreate(application)
                    TalvovioApp.LifecycleEvent.ON_LOW_MEMORY -> it.onLowMemory(application)
                }
            }
    }
}
