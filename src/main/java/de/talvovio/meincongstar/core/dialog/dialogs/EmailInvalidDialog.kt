/*
 * Airship dialog keyed email_invalid, with an empty companion and no condition factory.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

class EmailInvalidDialog : AirshipInAppMessageDialog("email_invalid") {
    companion object
}
