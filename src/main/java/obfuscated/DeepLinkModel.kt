package obfuscated

import de.talvovio.meincongstar.features.deeplink.DeepLink
import javax.inject.Inject

/**
 * Which screens a deep link opens: the router of each [DeepLink]. A link to a screen the app has
 * no route for opens the dashboard.
 */
class DeepLinkModel @Inject constructor() {

    fun getRouter(deepLink: DeepLink): DeepLinkRouter = when (deepLink) {
        DeepLink.CONTRACTS -> DeepLinkRouter("contracts", null)
        DeepLink.PRIVACY -> DeepLinkRouter("privacy", null)
        // the tariff change of the chosen contract, in the contract tab (productId, optionIds preselect)
        DeepLink.PRODUCTCHANGE -> DeepLinkRouter("contract/start_product_change", "contract")
        DeepLink.WINBACK -> DeepLinkRouter("winback_deeplink", null)
        else -> DeepLinkRouter("dashboard", null)
    }
}
