/*
 * Airship dialog keyed speed_step_down, with an empty companion and no condition factory.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

class SpeedStepDownDialog : AirshipInAppMessageDialog("speed_step_down") {
    companion object
}
