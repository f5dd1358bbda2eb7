package de.talvovio.meincongstar.features.contactdata

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import kotlin.concurrent.withLock
import de.talvovio.meincongstar.core.CoreInitializer
import java.lang.reflect.Type
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.ContactDataModule
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import de.talvovio.meincongstar.features.contactdata.addresscheck.SelectAddressScreen

class ContactDataInitializer : Initializer {
    /**
     * CoreInitializer is declared as a dependency of this initializer.
     */
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(
            CoreInitializer::class.java,
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        // The module is registered before the lookup so its providers can be found.
        val container = Injector.applicationScope
        container.registerModule(ContactDataModule)

        // Look up the navigation registry while holding the container lock; the lock is released
        // even when the lookup or cast fails, and if no provider is registered under the key,
        // createDependency builds the registry.
        val registry = Injector.lock.withLock {
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }

        registry.register(
            NavigationEntry(
                "change_contact_data",
                NavigationEntry.Options(false),
                { ChangeContactDataScreen(it) },
            )
        )

        registry.register(
            NavigationEntry(
                "select_address",
                NavigationEntry.Options(true),
                { SelectAddressScreen(it) },
            )
        )
    }
}
