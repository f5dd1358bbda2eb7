/*
 * Airship message listener that drives the shared visibility flow of AirshipInAppMessageDialog. It
 * sets the flag true when a message is displayed and false when it finishes, while a dismissal
 * leaves the flag unchanged.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import com.urbanairship.iam.InAppMessage
import com.urbanairship.iam.InAppMessageListener
import obfuscated.AppLogger

class DialogMessageListener : InAppMessageListener {
    override fun onMessageFinished(message: InAppMessage, scheduleId: String) {
        AppLogger.debug("onMessageFinished")
        AirshipInAppMessageDialog.visible.value = false
    }

    override fun onMessageDismissed(message: InAppMessage, scheduleId: String) {
    }

    override fun onMessageDisplayed(message: InAppMessage, scheduleId: String) {
        AirshipInAppMessageDialog.visible.value = true
    }
}
