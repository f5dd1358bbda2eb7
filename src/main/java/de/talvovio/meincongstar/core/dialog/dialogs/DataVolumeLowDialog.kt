/*
 * Airship dialog keyed data_volume_low, with an empty companion and no condition factory.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

class DataVolumeLowDialog : AirshipInAppMessageDialog("data_volume_low") {
    companion object
}
