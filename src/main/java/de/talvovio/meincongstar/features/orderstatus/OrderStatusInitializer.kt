/*
 * Registers the order status web screen with the navigation registry under the key
 * "order_status_web_screen" at application start. CoreInitializer is listed as a dependency, which
 * orders it before this initializer.
 */
package de.talvovio.meincongstar.features.orderstatus

import android.app.Application
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class OrderStatusInitializer : Initializer {

    override fun dependencies(): List<Class<out Initializer>> = listOf(CoreInitializer::class.java)

    override fun initialize(application: Application) {
        inject<NavigationRegistry>().register(
            NavigationEntry("order_status_web_screen") {
                // The factory passes its argument to a new OrderStatusWebScreen each time the
                // entry is built.
                OrderStatusWebScreen(it)
            }
        )
    }

}
