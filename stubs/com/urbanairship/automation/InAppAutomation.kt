// Stand-in for Airship's in-app automation (com.urbanairship.android), which no registry serves.
// There is no Airship server: the messages the project's Airship account schedules are kept here
// (InAppMessages), each triggered by a custom event. While automation is not paused, a triggered
// message shows as a dialog over the app's current activity; a button opens its deep link. Pausing
// takes a message that is on screen away.
package com.urbanairship.automation

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import com.urbanairship.UAirship
import com.urbanairship.iam.InAppMessage
import com.urbanairship.iam.InAppMessageListener
import java.util.concurrent.CopyOnWriteArrayList

class InAppAutomation private constructor() {

    @Volatile
    var isPaused: Boolean = false
        set(value) {
            field = value
            if (value) Handler(Looper.getMainLooper()).post { shown?.dismiss() }
        }

    /** The message dialog on screen, until it is dismissed. */
    private var shown: AlertDialog? = null

    val inAppMessageManager = InAppMessageManager()

    /** The messages shown so far, by name. */
    val displayedMessages = CopyOnWriteArrayList<String>()

    class InAppMessageManager internal constructor() {
        internal val listeners = CopyOnWriteArrayList<InAppMessageListener>()

        fun addListener(listener: InAppMessageListener) {
            listeners.add(listener)
        }
    }

    /** Shows the message scheduled for the custom event [eventName], if any. */
    internal fun onCustomEvent(eventName: String) {
        val message = InAppMessages.scheduled[eventName] ?: return
        val activity = UAirship.shared().currentActivity ?: return
        if (isPaused) return
        val scheduleId = "schedule-$eventName"
        val listeners = inAppMessageManager.listeners
        listeners.forEach { it.onMessageReadyToDisplay(message, scheduleId) }
        listeners.forEach { it.onMessageWillDisplay(message, scheduleId) }
        val builder = AlertDialog.Builder(activity).setTitle(message.heading).setMessage(message.body)
        message.buttons.getOrNull(0)?.let { button -> builder.setPositiveButton(button.label) { _, _ -> button.deepLink?.let(UAirship.shared()::deepLink) } }
        message.buttons.getOrNull(1)?.let { button -> builder.setNegativeButton(button.label) { _, _ -> button.deepLink?.let(UAirship.shared()::deepLink) } }
        builder.setOnDismissListener {
            shown = null
            listeners.forEach { it.onMessageDismissed(message, scheduleId) }
            listeners.forEach { it.onMessageFinished(message, scheduleId) }
            listeners.forEach { it.onMessageFinishedDisplaying(message, scheduleId) }
        }
        shown = builder.show()
        displayedMessages += message.name
        listeners.forEach { it.onMessageDisplayed(message, scheduleId) }
    }

    companion object {
        private val sharedInstance by lazy { InAppAutomation() }

        @JvmStatic
        fun shared(): InAppAutomation = sharedInstance
    }
}
