// Stand-in for Airship's in-app automation (com.urbanairship.android), which no registry serves:
// the pause switch and the message listeners. Without an Airship server no message is scheduled.
package com.urbanairship.automation

import com.urbanairship.iam.InAppMessageListener
import java.util.concurrent.CopyOnWriteArrayList

class InAppAutomation private constructor() {

    @Volatile
    var isPaused: Boolean = false

    val inAppMessageManager = InAppMessageManager()

    class InAppMessageManager internal constructor() {
        private val listeners = CopyOnWriteArrayList<InAppMessageListener>()

        fun addListener(listener: InAppMessageListener) {
            listeners.add(listener)
        }
    }

    companion object {
        private val sharedInstance by lazy { InAppAutomation() }

        @JvmStatic
        fun shared(): InAppAutomation = sharedInstance
    }
}
