/*
 * Runs at application start-up, after CoreInitializer as declared in dependencies, to wire the
 * dashboard feature into the app. initialize fetches the navigation registry from the
 * application-scoped injector and registers three route names, each building its screen from the
 * argument it is handed. Only after that does it add DashboardModule to the injector.
 */
package de.talvovio.meincongstar.features

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.dashboard.DashboardScreen
import de.talvovio.meincongstar.features.winback.WinBackScreen
import de.talvovio.meincongstar.features.winback.WinbackDeeplinkScreen
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.DashboardModule
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class DashboardInitializer : Initializer {
    override fun dependencies(): List<Class<CoreInitializer>> =
        listOf(
            CoreInitializer::class.java
        )

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val injector = Injector.applicationScope
        // Resolve the navigation registry from the injector while holding its lock
        val registry = Injector.lock.withLock {
            val type = typeOf<NavigationRegistry>().javaType
            // Keys turns the Java type into the key for the providers map. If no provider is
            // registered under that key, createDependency builds the registry instead.
            val key = Keys[type]
            (injector.providers[key]?.get() ?: injector.createDependency(type, key)) as NavigationRegistry
        }
        // Each lambda creates a new screen only when its entry is invoked.
        registry.register(NavigationEntry("dashboard") { DashboardScreen(it) })
        // The dashboard's win-back icon opens the offer.
        registry.register(NavigationEntry("winback") { WinBackScreen(it) })
        registry.register(NavigationEntry("winback_deeplink") { WinbackDeeplinkScreen(it) })
        injector.registerModule(DashboardModule())
    }
}
