/*
 * Airship dialog keyed app_updated, with a condition flow built from the app-update condition for
 * the injector.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import obfuscated.ConditionFlow
import de.talvovio.injection.Injector as Container

class AppUpdateDialog : AirshipInAppMessageDialog("app_updated") {
    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = appUpdateCondition(injector)
        )
    }
}
