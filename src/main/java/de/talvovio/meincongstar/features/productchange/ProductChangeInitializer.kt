/*
 * Sets up the product-change feature at application start. It installs the feature's module into
 * the shared injector, then registers seven route names with the navigation registry. Each route
 * is mapped to a lambda that builds the matching screen from the single argument it receives.
 */
package de.talvovio.meincongstar.features.productchange

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.productchange.bankaccount.ProductChangeBankAccountScreen
import de.talvovio.meincongstar.features.productchange.configurator.ProductChangeConfiguratorScreen
import de.talvovio.meincongstar.features.productchange.orderstatus.ProductChangeOrderStatusScreen
import de.talvovio.meincongstar.features.productchange.selection.ProductChangeSelectionScreen
import de.talvovio.meincongstar.features.productchange.shoppingcart.ProductChangeShoppingCartScreen
import de.talvovio.meincongstar.features.productchange.starter.ProductChangeStarterScreen
import de.talvovio.injection.Injector as Container
import obfuscated.ProductChangeModule as ContainerModule
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ProductChangeInitializer : Initializer {

    /**
     * Declares that CoreInitializer must run before this one, so core setup is finished before
     * this feature installs into the shared container.
     */
    override fun dependencies(): List<Class<CoreInitializer>> {
        return listOf(CoreInitializer::class.java)
    }

    override fun initialize(application: Application) {
        Container.instance().apply {
            // The install comes before inject, so the registry lookup below runs against a
            // container that already includes this module.
            install(ContainerModule())

            val navigationRegistry = inject<NavigationRegistry>()

            // Each lambda passes its argument to the screen unchanged.
            navigationRegistry.register(
                NavigationEntry("product_change") {
                    ProductChangeSelectionScreen(it)
                }
            )

            navigationRegistry.register(
                NavigationEntry("product_change_configurator") {
                    ProductChangeConfiguratorScreen(it)
                }
            )

            navigationRegistry.register(
                NavigationEntry("product_change_in_progress") {
                    ProductChangeOrderStatusScreen(it)
                }
            )

            // The in-progress and order-confirmation routes both build
            // ProductChangeOrderStatusScreen.
            navigationRegistry.register(
                NavigationEntry("product_change_order_confirmation") {
                    ProductChangeOrderStatusScreen(it)
                }
            )

            navigationRegistry.register(
                NavigationEntry("product_change_shopping_cart") {
                    ProductChangeShoppingCartScreen(it)
                }
            )

            navigationRegistry.register(
                NavigationEntry("product_change_bank_account") {
                    ProductChangeBankAccountScreen(it)
                }
            )

            // start_product_change opens the starter screen. It is separate from product_change,
            // which opens the selection screen.
            navigationRegistry.register(
                NavigationEntry("start_product_change") {
                    ProductChangeStarterScreen(it)
                }
            )
        }
    }
}
