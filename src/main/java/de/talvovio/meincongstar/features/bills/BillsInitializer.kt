/*
 * Sets up the bills feature at app start, after CoreInitializer, which it declares as its
 * dependency. It takes the NavigationRegistry from the application scope, registers a "bills"
 * entry that builds a BillsScreen from the saved state, and then adds DashboardComponents as a
 * module.
 */
package de.talvovio.meincongstar.features.bills

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import java.lang.reflect.Type
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.DashboardComponents
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

internal class BillsInitializer : Initializer {

    override fun dependencies(): List<Class<out Initializer>> = listOf(
        CoreInitializer::class.java
    )

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        // The registry is looked up under Injector.lock: an existing provider is used if there is
        // one, otherwise createDependency builds it, and both steps happen under a single hold of
        // the lock.
        val navigationRegistry = Injector.lock.withLock {
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }

        // Rechnungen-Navigation-Tag
        navigationRegistry.register(
            entry = NavigationEntry("bills") { savedInstanceState ->
                BillsScreen(savedInstanceState)
            }
        )

        Injector.applicationScope.registerModule(DashboardComponents())
    }
}
