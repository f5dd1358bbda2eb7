package de.talvovio.meincongstar.features.fixedrouterconfig

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Initializer
import obfuscated.RouterConfigRegistration

class FixedRouterConfigInitializer : Initializer {
    /**
     * Declares CoreInitializer as a dependency so it runs before initialize registers the router
     * config.
     */
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(CoreInitializer::class.java)
    }

    override fun initialize(application: Application) {
        Injector.applicationScope.registerModule(RouterConfigRegistration())
    }
}
