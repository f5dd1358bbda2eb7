/*
 * Registers the profile feature's navigation entries at application start-up. It fetches the
 * shared navigation registry from the application-scope container, then adds the profile screen
 * together with the bank account change screen and the pending screen. It declares CoreInitializer
 * as its dependency, so core setup is expected to have run first.
 */
package de.talvovio.meincongstar.features.profile

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.bankaccount.pending.BankAccountPendingScreen
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountScreen
import java.lang.reflect.Type
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ProfileInitializer : Initializer {
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(CoreInitializer::class.java)
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        // Resolve the navigation registry from the container, creating it if no provider exists yet
        val container = Injector.applicationScope
        // The lookup and any creation of the registry are done while holding the injector's lock,
        // so both steps happen as one unit for anything else that takes the same lock.
        val lock: Lock = Injector.lock
        val navigationRegistry = lock.withLock {
            val type: Type = typeOf<NavigationRegistry>().javaType
            // The key comes from the reflected Java type of NavigationRegistry. The same type is
            // passed to createDependency when no provider is found.
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }

        // Only the profile entry is given explicit options. The two bank account entries use the
        // constructor without them.
        val option = NavigationEntry.Options(false)

        val id = "profile"
        navigationRegistry.register(
            NavigationEntry(
                name = id,
                options = option,
            ) {
                // Each entry's lambda builds a new screen instance from the Bundle it is given.
                ProfileScreen(it)
            }
        )

        // The bank account change and the screen shown while a change is still pending
        navigationRegistry.register(NavigationEntry("change_bank_account") { ChangeBankAccountScreen(it) })
        navigationRegistry.register(NavigationEntry("bank_account_pending") { BankAccountPendingScreen(it) })
    }
}
