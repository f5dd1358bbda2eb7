// Stand-in for the Airship SDK's channel listener (com.urbanairship.android), which no registry
// serves.
package com.urbanairship.channel

fun interface AirshipChannelListener {
    fun onChannelCreated(channelId: String)
}
