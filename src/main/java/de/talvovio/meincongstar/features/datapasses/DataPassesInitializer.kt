/*
 * Sets up the data pass feature at app start. It first fetches the NavigationRegistry from the
 * application-scope injector container, or creates it there. It then registers a
 * RetrofitServiceFactory module with that container. Finally it adds two navigation routes that
 * each build a screen from a bundle.
 */
package de.talvovio.meincongstar.features.datapasses

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.datapasses.checkout.DataPassCheckoutScreen
import de.talvovio.meincongstar.features.datapasses.overview.ChooseFromAvailableDataPassesScreen
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.RetrofitServiceFactory
import java.lang.reflect.Type
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class DataPassesInitializer : Initializer {
    /**
     * Declares CoreInitializer as the single initializer this one depends on.
     */
    override fun dependencies(): List<Class<out Initializer>> = listOf(CoreInitializer::class.java)

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        // The provider lookup and the fallback to createDependency both run while Injector.lock is
        // held. Relative to other code taking the same lock, the check and the creation therefore
        // act as one step.
        val navigationRegistry = Injector.lock.withLock {
            // typeOf with javaType needs the ExperimentalStdlibApi opt-in declared on this method.
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }

        container.registerModule(RetrofitServiceFactory())

        // The route "data_pass_checkout" builds a new DataPassCheckoutScreen from the given bundle
        // each time its lambda runs.
        navigationRegistry.register(
            NavigationEntry(
                "data_pass_checkout",
            ) { bundle ->
                DataPassCheckoutScreen(bundle)
            }
        )

        // The route "data_passes" opens the screen that lists the available passes.
        navigationRegistry.register(
            NavigationEntry(
                "data_passes"
            ) { bundle ->
                ChooseFromAvailableDataPassesScreen(bundle)
            }
        )

    }
}
