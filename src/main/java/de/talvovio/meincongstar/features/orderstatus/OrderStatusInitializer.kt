package de.talvovio.meincongstar.features.orderstatus

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Container
import obfuscated.Dependencies
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class OrderStatusInitializer : Initializer {

    /**
     * This initializer depends on CoreInitializer.
     */
    override fun list(): List<Class<out Initializer>> = Dependencies.of(CoreInitializer::class.java)

    override fun initialize(application: Application) {
        // The screen is built from the entry's argument each time the "order_status_web_screen"
        // route is resolved.
        Container.get<NavigationRegistry>().register(
            NavigationEntry("order_status_web_screen") {
                OrderStatusWebScreen(it)
            }
        )
    }

}
