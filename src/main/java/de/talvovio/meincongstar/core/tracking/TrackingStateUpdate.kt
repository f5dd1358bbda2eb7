/*
 * Reacts to each combined change of the user and remote-config tracking switches by replacing the
 * tracking scope and putting Tracking into one of three states. When both switches are known and
 * true, it turns on Tealium, makes sure a device id exists, sets fixed data-layer properties,
 * restarts the customer subscriptions and replays queued items. When either is known and false, it
 * clears the device id, the queue and stored data; otherwise the state stays unknown.
 */
package de.talvovio.meincongstar.core.tracking

import de.talvovio.meincongstar.core.tracking.Tracking.Companion.WT_EID_KEY
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import obfuscated.AppFlavor
import obfuscated.getWebViewVersion

internal suspend fun Tracking.handleTrackingStateUpdate(userEnabledTracking: Boolean?, remoteConfigTrackingEnabled: Boolean?) {

    // Cancelling first stops the customer collectors of the previous state, so repeated enables do
    // not stack duplicate subscriptions.
    scope.cancel()

    scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Null whenever either switch is unknown, even if the other is false.
    val finalTrackingEnabled = if (userEnabledTracking != null && remoteConfigTrackingEnabled != null)
        userEnabledTracking && remoteConfigTrackingEnabled
    else null

    if (finalTrackingEnabled == true) {
        tealiumTracker.initTealiumInstance()

        tealiumTracker.tealiumProvider.observeTraceId()

        tealiumTracker.setConsent(true)

        // Generated only when no id is stored: "8", then the epoch seconds, then an 8-digit
        // zero-padded random number seeded with those seconds. For example, seconds 123 and random
        // 42 give 812300000042.
        val tealiumDeviceId = systemDataStore.tealiumDeviceId.value ?: run {
            val seconds = clock.millis() / 1000
            val date = seconds.toString()

            val randomNumber = Random(seconds).nextInt(100_000_000)
            val randomNumberString = String.format("%08d", randomNumber)

            val tealiumDefaultVisitorId = "8$date$randomNumberString"
            systemDataStore.tealiumDeviceId.value = tealiumDefaultVisitorId
            tealiumDefaultVisitorId
        }

        tealiumTracker.setExtraProperty(WT_EID_KEY, tealiumDeviceId, false)

        val deploymentSource = when {
            AppFlavor.isTalvovio() -> "brand-main-app"
            AppFlavor.isJa() -> "brand-partner-app"
            AppFlavor.isPenny() -> "brand-discount-app"
            else -> error("Unknown flavor!")
        }
        tealiumTracker.setExtraProperty("page_type", deploymentSource, false)

        tealiumTracker.setExtraProperty("webview_version", getWebViewVersion(application), true)

        // Once this flag, the instance and the device id are all present, isNotReady turns false
        // and new calls skip the queue.
        trackingEnabled.value = true

        subscribeToCustomerChange()

        subscribeToValuesFromCustomer()

        // Replays queued items in posting order; items added while draining are drained as well.
        while (eventQueue.isNotEmpty()) {
            eventQueue.poll().let {
                when (it) {
                    is Tracking.TrackingEvent.ViewEvent -> tealiumTracker.trackView(it.timestamp, it.name, it.params)
                    is Tracking.TrackingEvent.Event -> tealiumTracker.trackEvent(it.timestamp, it.name, it.params)
                    is Tracking.TrackingEvent.ExtraProperty -> tealiumTracker.setExtraProperty(it.name, it.value, true)
                }
            }
        }
    } else if (finalTrackingEnabled == false) {
        trackingEnabled.value = false
        // With the id cleared, a new one is generated on the next enable.
        systemDataStore.tealiumDeviceId.value = null
        eventQueue.clear()

        tealiumTracker.deleteAllDataInInstance()

        if (tealiumTracker.tealiumInstance.value != null) {
            tealiumTracker.setConsent(false)
        }
    } else {
        trackingEnabled.value = null
    }
}
