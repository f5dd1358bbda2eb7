package obfuscated

import de.talvovio.meincongstar.features.deeplink.DeepLink
import javax.inject.Inject

/**
 * Which screens a deep link opens: the router of each [DeepLink], with the path of its screen and
 * the stack (tab) it opens in. A screen of the dashboard's stack opens above the dashboard.
 */
class DeepLinkModel @Inject constructor() {

    fun getRouter(deepLink: DeepLink): DeepLinkRouter = when (deepLink) {
        DeepLink.OVERVIEW -> DeepLinkRouter("dashboard", null)
        DeepLink.CONTRACTS -> DeepLinkRouter("contracts", null)
        DeepLink.PRIVACY -> DeepLinkRouter("privacy", null)
        // the tariff change of the chosen contract, in the contract tab (productId, optionIds preselect)
        DeepLink.PRODUCTCHANGE -> DeepLinkRouter("contract/start_product_change", "contract")
        DeepLink.WINBACK -> DeepLinkRouter("winback_deeplink", null)
        // the chosen contract's options, in the contract tab
        DeepLink.OPTIONS -> DeepLinkRouter("contract/options", "contract")
        // the chosen contract's link to prolong it or to buy a device, opened in the browser
        DeepLink.PROLONG_CONTRACT, DeepLink.DEVICE_PURCHASE -> DeepLinkRouter("contract/contract_link", "contract")
        DeepLink.INVOICES -> DeepLinkRouter("dashboard/bills", null)
        // a prepaid contract's top-up; the routing screen refuses other contracts
        DeepLink.TOPUP -> DeepLinkRouter("dashboard/topup_deeplink", null)
        DeepLink.DATAPASS -> DeepLinkRouter("dashboard/data_passes", null)
        DeepLink.RECOMMEND_TALVOVIO -> DeepLinkRouter("dashboard/start_recommendation", null)
        DeepLink.SERVICE -> DeepLinkRouter("dashboard/service", null)
        DeepLink.PREFERENCES -> DeepLinkRouter("dashboard/settings", null)
        DeepLink.ACTIVATE_SIM -> DeepLinkRouter("dashboard/activate_sim_card", null)
        // the customer's data; PAYPAL_CHANGED brings the result of a PayPal authorisation along
        DeepLink.MYDATA, DeepLink.PAYPAL_CHANGED -> DeepLinkRouter("profile", "profile")
        // the login's own paths to the password reset and the SIM card activation
        DeepLink.RESET_PASSWORD -> DeepLinkRouter("login/reset_password_step_1", null)
        DeepLink.ACTIVATE_SIM_WITHOUT_LOGIN -> DeepLinkRouter("login/activate_sim_card", null)
    }
}
