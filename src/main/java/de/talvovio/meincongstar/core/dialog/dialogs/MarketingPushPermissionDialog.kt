/*
 * Airship dialog keyed marketing_opt_in, whose companion wraps the marketing push-permission
 * condition, built from the injector, in a condition flow.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import obfuscated.ConditionFlow
import de.talvovio.injection.Injector as Container

class MarketingPushPermissionDialog : AirshipInAppMessageDialog("marketing_opt_in") {
    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = marketingPushPermissionCondition(injector)
        )
    }
}
