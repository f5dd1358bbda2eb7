/*
 * Airship dialog keyed kek-permissions, with an empty companion and no condition factory.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

class KekPermissionsDialog : AirshipInAppMessageDialog("kek-permissions") {
    companion object
}
