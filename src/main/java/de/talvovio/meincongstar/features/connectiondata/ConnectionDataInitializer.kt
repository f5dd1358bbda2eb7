package de.talvovio.meincongstar.features.connectiondata

import android.app.Application
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.connectiondata.config.ConnectionDataConfigScreen
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataScreen
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.ConnectionDataModule
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ConnectionDataInitializer : Initializer {
    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Container.instance()
        container.register(ConnectionDataModule())
        // Checking for an existing provider and creating the registry inside one lock keeps
        // another caller from creating a second instance between the check and the create.
        val registry = Container.lock().withLock {
            // Use the registered registry instance, or create it on first access
            val type = typeOf<NavigationRegistry>().javaType
            val key = Keys.of(type)
            (container.providers[key]?.get() ?: container.create(type, key)) as NavigationRegistry
        }
        // This route id must match the id ConnectionDataConfigScreen searches for on the back
        // stack.
        registry.add(
            NavigationEntry("connection_data",
                screen = { ConnectionDataScreen(it) })
        )
        registry.add(
            NavigationEntry("connection_data_config",
                screen = { ConnectionDataConfigScreen(it) })
        )
    }

    override fun dependencies() = listOf(CoreInitializer::class.java)
}
