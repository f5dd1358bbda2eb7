// Stand-in for the Airship SDK's in-app message display listener (com.urbanairship.android),
// which no registry serves.
package com.urbanairship.iam

interface InAppMessageListener {
    fun onMessageReadyToDisplay(message: InAppMessage, scheduleId: String)
    fun onMessageWillDisplay(message: InAppMessage, scheduleId: String)
    fun onMessageFinishedDisplaying(message: InAppMessage, scheduleId: String)
}
