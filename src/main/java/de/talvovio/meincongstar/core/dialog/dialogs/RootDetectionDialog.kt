/*
 * Airship dialog keyed root_detection, with a condition flow built from the root-detection
 * condition for the injector.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import obfuscated.ConditionFlow
import obfuscated.Container

class RootDetectionDialog : AirshipInAppMessageDialog("root_detection") {
    companion object {
        fun getCondition(injector: Container) = ConditionFlow(
            condition = rootDetectionCondition(injector)
        )
    }
}
