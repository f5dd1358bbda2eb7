/*
 * Sends named custom events to Airship, holding them as queued closures until Airship is ready.
 * trackCustomEvent tracks an event at once when the ready flag is set and otherwise queues it
 * under the mutex. AirshipAnalyticsReadyObserver replays and clears that queue under the same
 * mutex, and AirshipAnalyticsAuthenticationObserver empties it when authentication turns false.
 * initializeObserver must run before either observer is attached.
 */
package de.talvovio.meincongstar.core.push

import android.util.Log

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.observe

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import obfuscated.AirshipEventTracker
import obfuscated.AnalyticsTracker
import obfuscated.AppLogger
import com.urbanairship.analytics.CustomEvent
import obfuscated.ApplicationScope
import javax.inject.Inject
import obfuscated.Repository
import javax.inject.Singleton as SingleInstance

@Repository
@SingleInstance
class AirshipAnalytics @Inject constructor(
	val authRepository: AuthRepository,
	val airshipEventTracker: AirshipEventTracker
) : AnalyticsTracker {

	// Events tracked before Airship is ready; replayed once it reports ready
	val trackingEventQueue = mutableListOf<()->Unit>()
	val mutex = Mutex()
	/**
	 * AirshipAnalyticsReadyObserver writes this flag; the fast path reads it without the mutex,
	 * and the queueing path reads it again under the mutex.
	 */
	var airshipIsReady = false

	/**
	 * Queued events are dropped once the user is logged out and replayed once Airship is ready.
	 */
	fun initializeObserver() {
		authRepository.isAuthenticatedFlow().observe(ApplicationScope, AirshipAnalyticsAuthenticationObserver(this))
		AirshipListener.ready.observe(ApplicationScope, AirshipAnalyticsReadyObserver(this))
	}

	override fun trackCustomEvent(event: String) {
		AppLogger.info("AIRSHIP trackCustomEvent: $event IAA triggered | airshipAndTrackingReady: $airshipIsReady" )
		Log.d("AirshipTest","Custom trigger '$event' sent")
		if (airshipIsReady){
			CustomEvent.newBuilder(event).build().track()
		}else {
			AppLogger.info("AIRSHIP trackCustomEvent: $event add to queue")
			GlobalScope.launch {
				mutex.withLock {
					// A second check under the lock: if the ready observer set the flag in the
					// meantime, this event is tracked directly and never lands in a queue that has
					// already been replayed.
					if (airshipIsReady) {
						CustomEvent.newBuilder(event).build().track()
					} else {
						trackingEventQueue.add { CustomEvent.newBuilder(event).build().track() }
					}
				}
			}
		}
	}
}
