/*
 * Airship dialog keyed app_obscured; its companion builds a condition flow from the app-obscured
 * condition and the injector.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import obfuscated.ConditionFlow
import de.talvovio.injection.Injector as Container

class AppObscuredDialog : AirshipInAppMessageDialog("app_obscured") {
    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = appObscuredCondition(injector)
        )
    }
}
