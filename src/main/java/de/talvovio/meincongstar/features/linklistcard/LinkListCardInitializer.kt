package de.talvovio.meincongstar.features.linklistcard

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.InitializedEvent

class LinkListCardInitializer : Initializer {
    /**
     * Declaring CoreInitializer as a dependency makes it run before this feature's initializer.
     */
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(CoreInitializer::class.java)
    }

    override fun initialize(application: Application) {
        // Signals that this feature has finished initializing.
        Container.instance.registry().register(InitializedEvent())
    }

    override fun postInitialize(application: Application) {
        super.postInitialize(application)
    }
}
