/*
 * Registers the legi PIN screen under the route "legi_pin" and adds an ApiFactory module to the
 * application scope. CoreInitializer is declared as its only dependency. The NavigationRegistry is
 * fetched from the injector container before the route is registered.
 */
package de.talvovio.meincongstar.features.legipin

import android.app.Application

import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import java.lang.reflect.Type
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import obfuscated.ApiFactory
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class LegipinInitializer : Initializer {
    override fun dependencies(): List<Class<out Initializer>> = listOf(
            CoreInitializer::class.java
        )

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        // Under Injector.lock, an existing provider for the registry's key is reused. Otherwise
        // createDependency builds the registry. Holding the lock keeps this lookup and creation
        // from interleaving with other threads that take the same lock.
        val navigationRegistry = Injector.lock.withLock {
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }

        navigationRegistry.register(
            NavigationEntry(
                "legi_pin",
                NavigationEntry.Options(),
                {
                    // The entry's factory passes its single argument straight to LegiPinScreen.
                    LegiPinScreen(it)
                }
            )
        )

        // The module goes into the same application scope the registry was taken from.
        Injector.applicationScope.registerModule(ApiFactory())
    }
}
