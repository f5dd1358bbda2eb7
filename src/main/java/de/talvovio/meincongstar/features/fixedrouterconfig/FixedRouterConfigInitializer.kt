package de.talvovio.meincongstar.features.fixedrouterconfig

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.RouterConfigRegistration

class FixedRouterConfigInitializer : Initializer {
    /**
     * Declares CoreInitializer as a dependency so it runs before setUp registers the router
     * config.
     */
    override fun getDependencies(): List<Class<CoreInitializer>> {
        return listOf(CoreInitializer::class.java)
    }

    override fun setUp(application: Application) {
        Container.instance.registry().register(RouterConfigRegistration())
    }
}
