/*
 * Single Airship callback object that exposes a ready StateFlow to the rest of the app. When
 * Airship starts, onAirshipReady registers this object for push, channel and in-app message
 * events. ready turns true at that moment if a channel already exists, or later when
 * onChannelCreated reports a new one. Both writes go through Threads.runOnMain. The push and
 * in-app callbacks only log, and nothing here ever sets ready back to false.
 */
package de.talvovio.meincongstar.core.push

import com.urbanairship.UAirship
import com.urbanairship.automation.InAppAutomation
import com.urbanairship.channel.AirshipChannelListener
import com.urbanairship.iam.InAppMessage
import com.urbanairship.iam.InAppMessageListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage

import kotlinx.coroutines.flow.MutableStateFlow

import obfuscated.AppLogger
import obfuscated.Threads

object AirshipListener : UAirship.OnReadyCallback, PushListener, AirshipChannelListener, InAppMessageListener {

	override fun onChannelCreated(channelId: String) {
		Threads.runOnMain {
			ready.value = true
		}
	}

	override fun onAirshipReady(airship: UAirship) {
		// The channel id is read on the callback thread before the hop, so the log and the check
		// use the id as it stood when Airship became ready.
		val alreadyExistingChannel: String? = airship.channel.id
		airship.pushManager.addPushListener(this)
		airship.channel.addChannelListener(this)
		InAppAutomation.shared().inAppMessageManager.addListener(this)
		Threads.runOnMain {
			AppLogger.info("AIRSHIP: onAirshipReady, alreadyExistingChannel: $alreadyExistingChannel")
			// A channel from an earlier run means Airship is usable right away
			if (!alreadyExistingChannel.isNullOrEmpty()) {
				ready.value = true
			}
		}
	}

	override fun onPushReceived(message: PushMessage, notificationPosted: Boolean) {
		AppLogger.info("AIRSHIP: onPushReceived message: $message notificationPosted: $notificationPosted")
	}

	override fun onMessageFinishedDisplaying(message: InAppMessage, scheduleId: String) {
		AppLogger.info("AIRSHIP: messageFinishedDisplaying: scheduleId: $scheduleId | message: $message")
	}

	override fun onMessageReadyToDisplay(message: InAppMessage, scheduleId: String) {
		AppLogger.info("AIRSHIP: isMessageReadyToDisplay: scheduleId: $scheduleId | message: $message")
	}

	override fun onMessageWillDisplay(message: InAppMessage, scheduleId: String) {
		AppLogger.info("AIRSHIP: messageWillDisplay: scheduleId: $scheduleId | message: $message")
	}

	/**
	 * Starts false and is observed by AirshipAnalytics, where it gates whether events are tracked
	 * or queued.
	 */
	val ready = MutableStateFlow(false)
}
