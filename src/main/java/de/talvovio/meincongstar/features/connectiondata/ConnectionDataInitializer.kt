/*
 * Sets up the connection data feature at app start. It adds the feature's module to the
 * application container. Under the injector lock it then gets the navigation registry, creating it
 * if no provider holds one yet. Finally it adds two routes, one for the overview screen and one
 * for the settings screen.
 */
package de.talvovio.meincongstar.features.connectiondata

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.connectiondata.config.ConnectionDataConfigScreen
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataScreen
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.ConnectionDataModule
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ConnectionDataInitializer : Initializer {
    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        // The module is added before the registry lookup, so the container already holds the
        // feature's providers from this point on.
        container.registerModule(ConnectionDataModule())
        // The check and the possible creation share one lock, so two callers cannot both create a
        // registry.
        val registry = Injector.lock.withLock {
            // Use the registered registry instance, or create it on first access
            val type = typeOf<NavigationRegistry>().javaType
            // The key comes from the Java type of NavigationRegistry, and it is the key the
            // container's providers map is indexed by.
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }
        registry.register(
            NavigationEntry("connection_data",
                builder = { ConnectionDataScreen(it) })
        )
        // The route strings must match those the screens search for. For example, the config
        // screen looks up "connection_data" on the back stack.
        registry.register(
            NavigationEntry("connection_data_config",
                builder = { ConnectionDataConfigScreen(it) })
        )
    }

    /**
     * Names CoreInitializer as a dependency that is expected to run before this initializer.
     */
    override fun dependencies() = listOf(CoreInitializer::class.java)
}
