/*
 * Registers the consumption feature with the application-wide injector at startup. It adds the
 * feature's module, looks up the navigation registry, and binds three route names to screen
 * constructors, each built from the lambda's argument. The private get helper resolves a
 * dependency by its reified Java type under the injector's lock, reusing a registered provider or
 * creating the dependency otherwise.
 */
package de.talvovio.meincongstar.features.consumption

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.consumption.balance.SmsDetailScreen
import de.talvovio.meincongstar.features.consumption.balance.TelephonyDetailScreen
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionDetailScreen
import java.lang.reflect.Type
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.ConsumptionModule
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ConsumptionInitializer : Initializer {
    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        with(Injector.applicationScope) {
            // Registered before the registry lookup, so that lookup runs with this module's
            // providers already in place.
            registerModule(ConsumptionModule())
            // Resolved once and used for all consumption detail routes
            val registry = get<NavigationRegistry>()
            registry.register(NavigationEntry("data_consumption_detail") {
                DataConsumptionDetailScreen(it)
            })
            registry.register(NavigationEntry("consumption_sms_detail") {
                SmsDetailScreen(it)
            })
            registry.register(NavigationEntry("consumption_telephony_detail") {
                TelephonyDetailScreen(it)
            })
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private inline fun <reified T> Injector.get(): T = Injector.lock.withLock {
        // typeOf keeps generic arguments, so for example List<String> yields a different Type, and
        // thus key, than List<Int>.
        val type: Type = typeOf<T>().javaType
        val key = Keys[type]
        (providers[key]?.get() ?: createDependency(type, key)) as T
    }

    /**
     * Declares the core initializer as a prerequisite of this one.
     */
    override fun dependencies() = listOf(CoreInitializer::class.java)
}
