package de.talvovio.meincongstar.features.contactdata

import android.app.Application
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import java.lang.reflect.Type
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.ContactDataModule
import obfuscated.Container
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
        // The module is configured before the lookup so its providers can be found.
        Container.instance.configure(ContactDataModule)

        // Look up the navigation registry while holding the container lock
        val container = Container.instance
        val lock = Container.lock
        // The lock is released in finally, so a failing lookup or cast cannot leave the container
        // locked.
        lock.lock()
        val registry = try {
            // If no provider is registered under the key, createInstance builds the registry.
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys.keyFor(type)
            (container.providers[key]?.get() ?: container.createInstance(type, key)) as NavigationRegistry
        } finally {
            lock.unlock()
        }

        registry.register(
            NavigationEntry(
                "change_contact_data",
                NavigationEntry.Options(false),
                { ChangeContactDataScreen(it, false, 6) },
                2,
            )
        )

        registry.register(
            NavigationEntry(
                "select_address",
                NavigationEntry.Options(true),
                { SelectAddressScreen(it) },
                2,
            )
        )
    }
}
