/*
 * Airship dialog keyed push_opt_in, whose condition flow wraps the push-permission condition built
 * from the injector.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import obfuscated.ConditionFlow
import de.talvovio.injection.Injector as Container

class Android13PushPermissionDialog : AirshipInAppMessageDialog("push_opt_in") {
    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = pushPermissionCondition(injector)
        )
    }
}
