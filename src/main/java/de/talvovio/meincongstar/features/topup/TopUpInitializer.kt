/*
 * Startup hook for the top-up feature, declared to depend on CoreInitializer. It registers a
 * ContainerModule in the application container and then resolves the NavigationRegistry while
 * holding the injector lock. The registry is taken from an existing provider when one exists for
 * its key; otherwise the container creates it. Seven route names are then registered, each with a
 * factory that builds its screen from the value navigation passes in. Only the deep-link route
 * carries options, marking it excluded from history.
 */
package de.talvovio.meincongstar.features.topup

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.topup.addbankaccount.TopUpAddBankAccountScreen
import de.talvovio.meincongstar.features.topup.cashcode.TopUpCashCodeScreen
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmScreen
import de.talvovio.meincongstar.features.topup.directdebit.TopUpDirectDebitScreen
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.ContainerModule
import java.lang.reflect.Type
import java.util.concurrent.locks.Lock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class TopUpInitializer : Initializer {
    /**
     * Listing CoreInitializer here makes it a declared prerequisite of this initializer.
     */
    override fun dependencies(): List<Class<out Initializer>> = listOf(CoreInitializer::class.java)

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        container.registerModule(ContainerModule())
        // Look up the navigation registry while holding the container lock
        val lock: Lock = Injector.lock
        // The lock covers both the provider lookup and the fallback creation, so the check and the
        // create stay together. The finally block releases it even if creation or the cast throws.
        lock.lock()
        val navigationRegistry = try {
            val type: Type = typeOf<NavigationRegistry>().javaType
            // The key comes from the full Java type of NavigationRegistry, obtained through
            // typeOf.
            val key = Keys[type]
            val instance = container.providers[key]?.get() ?: container.createDependency(type, key)
            instance as NavigationRegistry
        } finally {
            lock.unlock()
        }
        with(navigationRegistry) {
            register(NavigationEntry("topup") { TopUpScreen(it) })
            register(NavigationEntry("topup_add_bank_account") { TopUpAddBankAccountScreen(it) })
            register(NavigationEntry("topup_cash_code") { TopUpCashCodeScreen(it) })
            register(NavigationEntry("topup_comfort") { ComfortTopUpScreen(it) })
            register(NavigationEntry("topup_confirm") { TopUpConfirmScreen(it) })
            // This is the only entry with options, which fits a screen that immediately navigates
            // or pops away.
            register(NavigationEntry("topup_deeplink", NavigationEntry.Options(excludeFromHistory = true)) { TopUpDeeplinkScreen(it) })
            register(NavigationEntry("topup_direct_debit") { TopUpDirectDebitScreen(it) })
        }
    }

}
