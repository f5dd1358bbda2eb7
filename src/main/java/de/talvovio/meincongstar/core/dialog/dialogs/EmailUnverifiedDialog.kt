/*
 * Airship dialog keyed email_unverified, with an empty companion and no condition factory.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

class EmailUnverifiedDialog : AirshipInAppMessageDialog("email_unverified") {
    companion object
}
