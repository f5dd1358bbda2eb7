package obfuscated

import de.talvovio.injection.Provides
import de.talvovio.meincongstar.core.models.winback.WinBackInfoAutoUpdater

/**
 * What the dashboard adds to the application scope: the set of dashboard cards, into which each
 * feature merges its own cards (from a module of its own), and the updater of the win-back offer
 * the dashboard shows, told of the application's start with the other lifecycle listeners.
 */
class DashboardModule {

    @Provides
    fun provideDashboardComponents(): Set<@JvmSuppressWildcards DashboardComponent> = emptySet()

    @Provides
    fun provideLifecycleListeners(updater: WinBackInfoAutoUpdater): Set<LifecycleListener> = setOf(updater)
}
