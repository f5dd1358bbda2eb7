// Stand-in for the Airship SDK's push listener (com.urbanairship.android), which no registry
// serves.
package com.urbanairship.push

fun interface PushListener {
    fun onPushReceived(message: PushMessage, notificationPosted: Boolean)
}
