// Stand-in for the Airship SDK's channel (com.urbanairship.android), which no registry serves.
// Without an Airship server the channel id is made on the device when take-off registers it.
package com.urbanairship.channel

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class AirshipChannel internal constructor() {

    @Volatile
    var id: String? = null
        private set

    private val channelListeners = CopyOnWriteArrayList<AirshipChannelListener>()

    fun addChannelListener(listener: AirshipChannelListener) {
        channelListeners.add(listener)
    }

    internal fun register() {
        if (id != null) return
        val channelId = UUID.randomUUID().toString()
        id = channelId
        channelListeners.forEach { it.onChannelCreated(channelId) }
    }
}
