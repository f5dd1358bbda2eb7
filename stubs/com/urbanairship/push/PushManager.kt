// Stand-in for the Airship SDK's push manager (com.urbanairship.android), which no registry
// serves: the user's notification switch and the push listeners. No push arrives without a server.
package com.urbanairship.push

import java.util.concurrent.CopyOnWriteArrayList

class PushManager internal constructor() {

    @Volatile
    var userNotificationsEnabled: Boolean = false

    private val pushListeners = CopyOnWriteArrayList<PushListener>()

    fun addPushListener(listener: PushListener) {
        pushListeners.add(listener)
    }
}
