package obfuscated

import de.talvovio.injection.Provides

/**
 * What the dashboard adds to the application scope: the set of dashboard cards, into which each
 * feature merges its own cards (from a module of its own).
 */
class DashboardModule {

    @Provides
    fun provideDashboardComponents(): Set<@JvmSuppressWildcards DashboardComponent> = emptySet()
}
