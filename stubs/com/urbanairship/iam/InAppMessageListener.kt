// Stand-in for the Airship SDK's in-app message display listener (com.urbanairship.android),
// which no registry serves: told as a message gets ready, shows and is closed.
package com.urbanairship.iam

interface InAppMessageListener {
    fun onMessageReadyToDisplay(message: InAppMessage, scheduleId: String) {}
    fun onMessageWillDisplay(message: InAppMessage, scheduleId: String) {}
    fun onMessageDisplayed(message: InAppMessage, scheduleId: String) {}
    fun onMessageDismissed(message: InAppMessage, scheduleId: String) {}
    fun onMessageFinished(message: InAppMessage, scheduleId: String) {}
    fun onMessageFinishedDisplaying(message: InAppMessage, scheduleId: String) {}
}
