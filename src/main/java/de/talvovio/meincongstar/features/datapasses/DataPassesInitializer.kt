package de.talvovio.meincongstar.features.datapasses

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.datapasses.checkout.DataPassCheckoutScreen
import de.talvovio.meincongstar.features.datapasses.overview.ChooseFromAvailableDataPassesScreen
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.RetrofitServiceFactory

class DataPassesInitializer : Initializer {
    /**
     * Declaring CoreInitializer as a dependency makes it run first, so the NavigationRegistry
     * lookup below finds a registered instance.
     */
    override fun dependencies(): List<Class<CoreInitializer>> = listOf(CoreInitializer::class.java)

    override fun initialize(application: Application) {
        val navigationRegistry = Container.instance.get<NavigationRegistry>()

        Container.instance.register(RetrofitServiceFactory())

        // Each route string maps to a screen built from the bundle passed during navigation.
        navigationRegistry.register(
            navigationEntry = NavigationEntry(
                route = "data_pass_checkout",
            ) { bundle ->
                DataPassCheckoutScreen(bundle)
            }
        )

        navigationRegistry.register(
            navigationEntry = NavigationEntry(
                route = "data_passes"
            ) { bundle ->
                ChooseFromAvailableDataPassesScreen(bundle)
            }
        )

    }
}
